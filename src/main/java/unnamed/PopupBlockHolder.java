/*
 * Holds the process-wide popup-blocking switch. It is read from preferences when the class
 * initialises, defaults to on, and is saved again on every change.
 */
package unnamed;

public class PopupBlockHolder {
    private boolean enabled;

    private static PopupBlockHolder instance = new PopupBlockHolder();

    private PopupBlockHolder(){
        enabled = DefaultPrefs.loadBoolean("fjdfdlf", true);
    }

    public static PopupBlockHolder getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        DefaultPrefs.saveBoolean("fjdfdlf", enabled);
    }
}
