package unnamed;

import android.content.Context;

import com.renrator.cast.core.discovery.DiscoveryManager;

/**
 * Work done once when the app starts, after the casting SDK is initialised.
 */
public class StartupTasks {

    /**
     * Starts looking for TVs, so the device picker lists them without a further step.
     */
    public static void run(Context appContext) {
        DiscoveryManager manager = DiscoveryManager.getInstance();
        // Device types and pairing level are set before start() begins the search.
        manager.registerDefaultDeviceTypes();
        manager.setPairingLevel(DiscoveryManager.PairingLevel.ON);
        manager.start();
    }
}
