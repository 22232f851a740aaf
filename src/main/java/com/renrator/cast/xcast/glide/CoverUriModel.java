package com.renrator.cast.xcast.glide;

/**
 * Glide model for the cover art embedded in a song file; the song is named by its path.
 * Loaded by {@link CoverUriLoader}, which MyGlideModule registers.
 */
public class CoverUriModel {
    /**
     * Path of the song file whose embedded cover art is loaded.
     */
    private final String path;

    public CoverUriModel(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
