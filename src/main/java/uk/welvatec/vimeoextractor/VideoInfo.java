package uk.welvatec.vimeoextractor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The {@link VideoInfo} class has all information about the parsed video.
 */
public class VideoInfo {
    private String title;
    private long duration;

    private VideoOwner owner;
    private Map<String, String> progressiveUrls = new HashMap<>();
    private Map<String, String> thumbs = new HashMap<>();

    protected VideoInfo(String json) throws JSONException {
        parse(json);
    }

    private void parse(String json) throws JSONException {
        try {

            JSONObject videoInfo = new JSONObject(json);
            // The first missing or mistyped key stops parsing and fails the whole extraction.
            JSONObject video = videoInfo.getJSONObject("video");
            duration = video.getLong("duration");
            title = video.getString("title");

            JSONObject owner = video.getJSONObject("owner");
            this.owner = new VideoOwner(owner);

            JSONObject images = video.getJSONObject("thumbs");
            Iterator<String> imageKeys = images.keys();
            while (imageKeys.hasNext()){
                String key = imageKeys.next();
                // Thumbnail map is keyed by whatever size keys the JSON holds.
                thumbs.put(key, images.getString(key));
            }

            JSONArray videoUrls = videoInfo.getJSONObject("request")
                    .getJSONObject("files")
                    .getJSONArray("progressive");

            for (int i = 0; i < videoUrls.length(); i++) {
                JSONObject videoFile = videoUrls.getJSONObject(i);
                String url = videoFile.getString("url");
                String quality = videoFile.getString("quality");
                // Entries with the same quality overwrite earlier ones, so the last URL for a
                // quality wins.
                progressiveUrls.put(quality, url);
            }
        } catch (JSONException e) {
            // Parse errors reach the extractor, which reports them to the caller's onError.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * @return the video title
     */
    public String getTitle(){
        return title;
    }

    /**
     * Get a {@link HashMap} that contains all progressive qualities and urls.
     *
     * @return a Map that contains url and quality
     */
    public Map<String, String> getProgressiveUrls(){
        // The internal map is returned, so callers' changes alter this object.
        return progressiveUrls;
    }

}
