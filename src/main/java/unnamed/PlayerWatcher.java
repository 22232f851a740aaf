package unnamed;

import com.renrator.cast.xcast.MyApplication;

/**
 * Watches the player flags of the stored remote config and hands them to its callback.
 */
public class PlayerWatcher {

    public interface WatchCallback {
        void onChange();

        void onChange(PlayerWatcher watcher);
    }

    /**
     * A stored value other than "true" (case ignored), or no value at all, reads as false.
     */
    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(ConfigValues.getConfigString(MyApplication.getAppContext(), key, "false"));
    }

    /**
     * The callback hears at once of the flags as they stand now.
     */
    public void setCallback(WatchCallback callback) {
        // A null callback is ignored; only the overload taking the watcher is called here.
        if (callback != null) {
            callback.onChange(this);
        }
    }
}
