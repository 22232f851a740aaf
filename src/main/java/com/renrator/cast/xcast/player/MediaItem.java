/*
 * Describes media the player can cast. MediaInfoFactory reads its fields, and MediaItemProxy wraps
 * one to serve it locally.
 */
package com.renrator.cast.xcast.player;

import com.renrator.cast.core.core.SubtitleInfo;

import java.io.Serializable;

public interface MediaItem extends Serializable {
		String getId();
        int getMediaType();
        String getUrl();
        String getMimeType();
        String getDescription();
        String getIcon();
        long getDuration();
        SubtitleInfo getSubtitleInfo();
        String getTitle();
}
