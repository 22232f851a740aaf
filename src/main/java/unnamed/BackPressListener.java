package unnamed;

/**
 * A page that wants the back key first; returns true when it used the press.
 */
public interface BackPressListener {
    /**
     * False means the press was not used and is left to the caller.
     */
    boolean onBackPressed();
}
