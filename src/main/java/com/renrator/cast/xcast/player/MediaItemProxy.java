/*
 * Wraps a MediaItem so the device loads it from this phone's stream proxy instead of from its
 * original location. Reading the URL or the subtitles maps the original path to a server path and
 * registers that mapping with StreamProxy. It then returns an http URL built from the Wi-Fi
 * address and the proxy port. The other getters pass through, except the icon, which is always
 * null.
 */
package com.renrator.cast.xcast.player;

import com.renrator.cast.core.core.SubtitleInfo;
import com.renrator.cast.xcast.MyApplication;

import java.io.File;

import unnamed.FileUtils;
import unnamed.WifiUtils;

public class MediaItemProxy implements MediaItem {
    private MediaItem media;

    public MediaItemProxy(MediaItem media) {
        this.media = media;
    }

    @Override
    public String getUrl() {
        // Registration happens on every call, so the returned URL only works once this getter has
        // been read.
        String path = toServerPath(media.getUrl());
        StreamProxy.getInstance().register(path, media.getUrl(), media.getMimeType());
        return buildServerUrl(path);
    }

    @Override
    public String getId() {
        return media.getId();
    }

    public static String buildServerUrl(String path) {
        String ip = WifiUtils.getIpAddress(MyApplication.getAppContext());
        // The path from toServerPath already starts with a slash, so it is appended directly after
        // the port.
        return "http://" + ip + ":" + StreamProxy.PORT + path;
    }

    @Override
    public long getDuration() {
        return media.getDuration();
    }

    /**
     * Builds the server path for a media path; for existing files only the name is encoded
     * and the extension is kept.
     */
    private static String toServerPath(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // For an existing local file only the encoded base name and its extension form the path,
        // so the directories are dropped from the URL; any other string is encoded whole.
        if (file.exists()) {
            String extension = FileUtils.getExtension(path);
            String nameWithoutExtension = FileUtils.getNameWithoutExtension(path);
            return "/" + FileUtils.encodePath(nameWithoutExtension) + "." + extension;
        } else {
            return "/" + FileUtils.encodePath(path);
        }
    }

    @Override
    public String getMimeType() {
        return media.getMimeType();
    }

    @Override
    public String getDescription() {
        return media.getDescription();
    }

    @Override
    public SubtitleInfo getSubtitleInfo() {
        SubtitleInfo info = media.getSubtitleInfo();
        // Null, or an info without a URL (unnamed.MediaItem builds one even without a subtitle),
        // means no subtitles.
        if (info == null || info.getUrl() == null) {
            return null;
        }
        String path = toServerPath(info.getUrl());
        // Subtitles are always registered and described as WebVTT, whatever their source type.
        StreamProxy.getInstance().register(path, info.getUrl(), "text/vtt");
        return new SubtitleInfo.Builder(buildServerUrl(path))
                .setLanguage(info.getLanguage())
                .setLabel(info.getLabel())
                .setMimeType("text/vtt")
                .build();
    }

    @Override
    public String getTitle() {
        return media.getTitle();
    }

    @Override
    public int getMediaType() {
        return media.getMediaType();
    }

    @Override
    public String getIcon() {
        return null;
    }

}
