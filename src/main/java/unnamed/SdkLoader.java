package unnamed;

import android.app.Application;

import com.renrator.cast.xcast.ad.AdConfigLoader;

/**
 * Start-up of the app's ad SDK: stores the kit's ids and asks for the remote ad config (self
 * promotion list and extra settings) once its update interval has passed.
 */
public class SdkLoader {

    public static void init(Application app, SdkKit kit) {
        // The kit's ids are passed on as they are; nothing here checks them.
        AdConfigLoader.setup(app, kit.adPlacement, kit.accessKey);
    }
}
