// Stand-in for the casting SDK: the description of a media item sent to a TV.
package com.renrator.cast.core.core;

/**
 * What a TV is asked to play or show: URL, mime type, title and subtitle (a stand-in TV shows no
 * description or icon, so those are not kept). getTitle and getSubtitleInfo let tests read back
 * what a stand-in TV received.
 */
public class MediaInfo {
    private final String url;
    private final String mimeType;
    private final String title;
    private final SubtitleInfo subtitleInfo;

    private MediaInfo(Builder builder) {
        url = builder.url;
        mimeType = builder.mimeType;
        title = builder.title;
        subtitleInfo = builder.subtitleInfo;
    }

    public String getUrl() {
        return url;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTitle() {
        return title;
    }

    public SubtitleInfo getSubtitleInfo() {
        return subtitleInfo;
    }

    /** Builds a MediaInfo from a URL and a mime type plus the optional parts. */
    public static class Builder {
        private final String url;
        private final String mimeType;
        private String title;
        private SubtitleInfo subtitleInfo;

        public Builder(String url, String mimeType) {
            this.url = url;
            this.mimeType = mimeType;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            return this;
        }

        public Builder setIcon(String icon) {
            return this;
        }

        public Builder setSubtitleInfo(SubtitleInfo subtitleInfo) {
            this.subtitleInfo = subtitleInfo;
            return this;
        }

        public MediaInfo build() {
            return new MediaInfo(this);
        }
    }
}
