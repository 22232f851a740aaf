/*
 * Copies a MediaItem's URL, MIME type, text, icon and subtitles into a MediaInfo for the cast
 * library; for a MediaItemProxy, these reads register the stream.
 */
package com.renrator.cast.xcast.player;

import com.renrator.cast.core.core.MediaInfo;

public class MediaInfoFactory {
    public MediaInfo createMediaInfo(MediaItem item) {
        return new MediaInfo.Builder(item.getUrl(), item.getMimeType())
                .setDescription(item.getDescription())
                .setIcon(item.getIcon())
                .setSubtitleInfo(item.getSubtitleInfo())
                .setTitle(item.getTitle())
                .build()
                ;
    }
}
