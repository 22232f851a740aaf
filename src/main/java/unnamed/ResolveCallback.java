/*
 * Contract for a handler that takes a resolved URL together with a SearchCallback.
 */
package unnamed;

public interface ResolveCallback {
    void onResolved(String url, SearchCallback callback);
}
