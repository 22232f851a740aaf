package com.renrator.cast.xcast.player;

import java.util.ArrayList;
import java.util.List;

import unnamed.MediaItem;

/**
 * The items handed to the player as one playlist; release() empties it.
 */
public class Playlist {
    private final ArrayList<MediaItem> items;

    public Playlist(List<MediaItem> items) {
        // A copy, so release() empties only this playlist and never the list it was built from.
        this.items = new ArrayList<>(items);
    }

    public void release() {
        items.clear();
    }
}
