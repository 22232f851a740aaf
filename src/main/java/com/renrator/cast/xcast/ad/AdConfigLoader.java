/*
 * Stores an ad placement and access key, then, once the stored next-update time has passed,
 * fetches a remote JSON config on a background thread. A config is applied only when its version
 * is not lower than the stored one, and its update interval, self-promotion list and extra data
 * are saved through ConfigStore. When getFreeSpace on the cache directory returns more than 20,
 * the icon and cover images named in the self-promotion list are downloaded into that directory,
 * and the stored list is rewritten with local file paths. Failures on the background thread are
 * printed and otherwise ignored.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ConfigFetcher;
import unnamed.ConfigStore;
import unnamed.HashUtils;
import unnamed.NetworkUtils;
import unnamed.StorageUtils;

public class AdConfigLoader
{
    /**
     * Saves both values before any fetch so the background thread reads them back from
     * ConfigStore. The fetch starts only when the current time is strictly past the stored
     * next-update time.
     */
    public static void setup(final Context context, String adPlacement, String accessKey)
    {
        ConfigStore.setAdPlacement(context, adPlacement);
        ConfigStore.setAccessKey(context, accessKey);

        if (System.currentTimeMillis() - ConfigStore.getNextUpdateTime(context) > 0)
        {
            fetchConfig(context);
        }
    }

    private static void fetchConfig(final Context context)
    {
        // The network work runs on a new plain thread, so setup returns immediately and nothing
        // reports completion to the caller.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (!NetworkUtils.isNetworkAvailable(context)) return;

                    // Marked before fetching, so the update counts even when the fetch then
                    // returns an empty body or an empty array and nothing is applied.
                    ConfigStore.markUpdated(context);
                    ConfigFetcher fetcher = new ConfigFetcher(context);
                    String configString = fetcher.fetch();
                    if (configString.equals("") || configString.equals("[]")) return;

                    JSONObject config = new JSONObject(configString);
                    int version = config.optInt("version");
                    // Older versions are discarded and equal ones still apply: with 3 stored, a
                    // config of 3 is saved and one of 2 is dropped. A missing version reads as 0.
                    if (version < ConfigStore.getVersion(context)) return;
                    ConfigStore.setVersion(context, version);

                    // Falls back to 5 when the field is absent.
                    int updateInterval = config.optInt("update_interval", 5);
                    ConfigStore.setUpdateInterval(context, updateInterval);

                    ConfigStore.setSelfAds(context, config.optString("self_ads", ""));
                    ConfigStore.setExtendsData(context, config.optString("extends_data", ""));


                    StorageUtils storage = new StorageUtils();

                    // Icons are fetched only after the new self_ads string has been stored, since
                    // downloadIcons reads it back from ConfigStore rather than from this config.
                    if (storage.getFreeSpace(ConfigStore.getCacheDirPath(context)) > 20)
                    {
                        downloadIcons(context);
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
                catch (Error err)
                {
                    err.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Each entry needs a non-empty package plus the image URL. The file name is the HashUtils hash
     * of the URL, so the same URL maps to the same cached file and an existing file is reused
     * without downloading. Icon and cover are handled in separate try blocks, so a failure on one
     * leaves the other and later entries unaffected, and a failed entry keeps its remote URL.
     */
    private static void downloadIcons(Context context) throws JSONException
    {
        File dir = new File(ConfigStore.getCacheDirPath(context));
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        String selfAds = ConfigStore.getSelfAds(context);
        if (selfAds == null || selfAds.equals("")) return;

        // A malformed list or a non-object entry throws JSONException out of this method before
        // the list is saved back.
        JSONArray apps = new JSONArray(selfAds);
        for (int i = 0; i < apps.length(); ++i)
        {
            JSONObject app = apps.getJSONObject(i);

            boolean cached = true;
            String icon = app.optString("app_icon", "");
            String cover = app.optString("app_cover", "");
            String pkg = app.optString("package", "");
            try
            {
                if (!pkg.equals("") && !icon.equals(""))
                {

                    HashUtils hash = new HashUtils();
                    String name = hash.hash(icon);
                    File target = new File(ConfigStore.getCacheDirPath(context) + "/" + name);
                    cached = target.exists() || downloadFile(icon, target) != null;
                    if (cached)
                    {
                        app.put("app_icon", target.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            cached = true;
            try
            {
                if (!pkg.equals("") && !cover.equals(""))
                {

                    HashUtils hash = new HashUtils();
                    String name = hash.hash(cover);
                    File target = new File(ConfigStore.getCacheDirPath(context) + "/" + name);
                    cached = target.exists() || downloadFile(cover, target) != null;
                    if (cached)
                    {
                        app.put("app_cover", target.getAbsolutePath());
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Writing back replaces the stored list with the version whose cached images now point to
        // absolute local paths.
        ConfigStore.setSelfAds(context, apps.toString());
    }

    /**
     * Returns the target's absolute path only after an HTTP 200 response has been copied fully.
     * Any other status returns null and leaves the file as it was. Any thrown Exception or Error
     * closes the output and deletes the file, so no partial image remains to be mistaken for a
     * cached one.
     */
    private static String downloadFile(String fileUrl, File target)
    {
        InputStream is = null;
        FileOutputStream os = null;

        try
        {
            URL url = new URL(fileUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Each timeout is 30000 ms, that is 30 seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("GET");

            int responseCode = connection.getResponseCode();
            if (responseCode != HttpURLConnection.HTTP_OK)
            {
                return null;
            }

            if (!target.exists() || target.length() == 0)
            {
                target.createNewFile();
            }

            // receiving InputStream from HttpURLConnection
            is = connection.getInputStream();
            // opening OutputStream to save file into file system
            os = new FileOutputStream(target);

            // Write bytes to file
            byte[] buffer = new byte[8192];
            int byteRead = -1;
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            while ((byteRead = is.read(buffer)) != -1)
            {
                os.write(buffer, 0, byteRead);
            }
            os.flush();
            return target.getAbsolutePath();
        }
        catch (Error ex)
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (target.exists())
            {
                target.delete();
            }
            ex.printStackTrace();
        }
        catch (Exception ex)
        {
            if (os != null)
            {
                try
                {
                    os.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }

            if (target.exists())
            {
                target.delete();
            }
            ex.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early return for a non-200 status, when both
            // streams are still null.
            try
            {
                if (os != null)
                {
                    os.close();
                }
                if (is != null)
                {
                    is.close();
                }
            }
            catch (IOException ex)
            {
                ex.printStackTrace();
            }
        }
        return null;
    }
}
