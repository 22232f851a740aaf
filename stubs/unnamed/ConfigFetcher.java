package unnamed;

import android.content.Context;

/**
 * Stand-in for the remote ad-config server that AdConfigLoader asks through this fetcher. The
 * server is not part of this project and the code names no address for it, so nothing is
 * fetched: fetch() yields the empty config "", which AdConfigLoader takes as "no config" and
 * keeps the stored values (callers then fall back to the built-in promotions and default
 * settings).
 */
public class ConfigFetcher {

    public ConfigFetcher(Context context) {
    }

    public String fetch() {
        return "";
    }
}
