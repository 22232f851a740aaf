package uk.welvatec.vimeoextractor;

import android.text.TextUtils;

public class VideoUrl {
    private String url;

    public VideoUrl(String url) {
        this.url = url;
    }

    /**
     * Verify if a string is numeric
     * Empty string will be false
     *
     * @return true if is numeric, false otherwise
     */
    public boolean isValidId() {
        // A trailing-slash URL ends in an empty segment and is rejected by the length check.
        String id = getVideoId();
        return id.length() > 0 && TextUtils.isDigitsOnly(id);
    }

    /**
     * Get video id from the URL. This function consider the video id is always
     * at the end of the URL. e.g. www.vimeo.com/135172992 the id is 135172992
     *
     * @return return formatted id from a Vimeo path.
     */
    public String getVideoId() {
        // The id is the last path segment, e.g. "vimeo.com/135172992" gives "135172992"; query
        // strings are not stripped.
        String[] props = url.split("/");
        if (props.length == 0) return "";
        return props[props.length - 1];
    }

}
