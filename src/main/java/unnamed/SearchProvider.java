/*
 * Contract for one search category: run a keyword search, supply the adapter that shows the
 * results, and give the category's title string.
 */
package unnamed;

import android.content.Context;

import java.util.List;

public interface SearchProvider<T> {
  void search(String keyWord, SearchCallback<T> callback);
  ClickableListAdapter<T> createAdapter(Context context);
  int getTitleResId();

  interface SearchCallback<T> {
    void onStart();
    void onResults(List<T> items);
    void onResult(T item);
  }
}
