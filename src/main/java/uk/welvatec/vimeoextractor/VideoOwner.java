package uk.welvatec.vimeoextractor;

import org.json.JSONObject;

/**
 * The {@link VideoOwner} class has all information about the owner of
 * the parsed video.
 */
public class VideoOwner {
    private String accountType;
    private String name;

    private String avatarUrl;
    private String avatarUrl2x;
    private String profileUrl;
    private long ownerId;

    private VideoOwner() { }

    /**
     * optString and optLong return empty text or 0 for missing keys, so a partial owner object
     * still builds.
     */
    VideoOwner(JSONObject owner) {

        accountType = owner.optString("account_type");

        name = owner.optString("name");

        avatarUrl = owner.optString("img");

        avatarUrl2x = owner.optString("img_2x");

        profileUrl = owner.optString("url");

        ownerId = owner.optLong("id");

    }
}
