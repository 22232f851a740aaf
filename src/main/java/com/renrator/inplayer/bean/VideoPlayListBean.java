package com.renrator.inplayer.bean;

import java.io.Serializable;

/**
 * One entry of the playlist handed to the local player.
 */
public class VideoPlayListBean implements Serializable {
    /** File path. */
    public String a;
    /** Duration in milliseconds. */
    public long b;
    /** Title. */
    public String c;
    /** Resolution text. */
    public String f;
}
