package unnamed;

/**
 * Process-wide switch, kept in preferences, that decides whether the browser blocks ads; the
 * ad-block twin of PopupBlockHolder.
 */
public class AdBlockHolder {
    private boolean enabled;

    /**
     * Created when the class loads, so preferences must be readable by the first getInstance().
     */
    private static AdBlockHolder instance = new AdBlockHolder();

    private AdBlockHolder() {
        // Defaults to true when nothing is saved, like PopupBlockHolder.
        enabled = DefaultPrefs.loadBoolean("ad_block_enabled", true);
    }

    public static AdBlockHolder getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Saved at once so the choice survives a restart.
        DefaultPrefs.saveBoolean("ad_block_enabled", enabled);
    }
}
