package unnamed;

import android.net.Uri;
import android.webkit.WebResourceResponse;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Locale;

/**
 * The browser's ad blocker: requests to the hosts listed in res/raw/ad_hosts (and to their
 * subdomains) are answered with an empty response while the ad-block switch is on.
 */
public class AdBlocker {
    private static AdBlocker instance;

    private HashSet<String> hosts;

    private AdBlocker() {
    }

    public static synchronized AdBlocker getInstance() {
        if (instance == null) {
            instance = new AdBlocker();
        }
        return instance;
    }

    /**
     * True when the ad-block switch is on and the URL's host, or one of its parent domains, is
     * listed.
     */
    public boolean isBlocked(String url) {
        if (!AdBlockHolder.getInstance().isEnabled()) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        HashSet<String> listed = getHosts();
        // Lower-cased like the list entries, so matching ignores case.
        host = host.toLowerCase(Locale.US);
        while (true) {
            if (listed.contains(host)) {
                return true;
            }
            // Drops one label at a time: "a.ads.example.com" checks "ads.example.com", then
            // "example.com", then "com".
            int dot = host.indexOf('.');
            if (dot < 0) {
                return false;
            }
            host = host.substring(dot + 1);
        }
    }

    /**
     * The response given to a blocked request instead of loading it.
     */
    public WebResourceResponse emptyResponse() {
        // A new stream each time, since a response's stream can be read only once.
        return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
    }

    private synchronized HashSet<String> getHosts() {
        // The list is read once, on the first check; a read error keeps whatever was read so far,
        // and the read is not retried.
        if (hosts == null) {
            hosts = new HashSet<>();
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(
                        MyApplication.getAppContext().getResources().openRawResource(R.raw.ad_hosts), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0) {
                        hosts.add(line.toLowerCase(Locale.US));
                    }
                }
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return hosts;
    }
}
