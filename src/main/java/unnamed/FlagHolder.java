package unnamed;

/**
 * Process-wide switch, kept in preferences, that decides whether pop-ups wait for a tap.
 */
public class FlagHolder {
    private boolean enabled;

    private static FlagHolder instance = new FlagHolder();

    private FlagHolder(){
        // Defaults to true when nothing is saved.
        enabled = DefaultPrefs.loadBoolean("fjdfdlf", true);
    }

    public static FlagHolder getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The value is saved right away so it lasts across restarts.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        DefaultPrefs.saveBoolean("fjdfdlf", enabled);
    }
}
