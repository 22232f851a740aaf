package com.renrator.inplayer.bean;

import java.io.Serializable;

/**
 * One entry of the playlist handed to the local player.
 */
public class VideoPlayListBean implements Serializable {
    /** File path. */
    public String path;
    /** Duration in milliseconds. */
    public long duration;
    /** Title. */
    public String title;
    /** Resolution text. */
    public String resolution;
}
