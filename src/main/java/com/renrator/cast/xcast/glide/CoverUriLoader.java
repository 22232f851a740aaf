/*
 * Glide stream loader for cover art embedded in a song file. The Factory hands Glide a loader,
 * which makes one CoverFetcher per request from the model's path. The fetcher reads the embedded
 * picture with MediaMetadataRetriever and gives it to Glide as an in-memory stream, which it
 * closes on cleanup.
 */
package com.renrator.cast.xcast.glide;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.GenericLoaderFactory;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Glide loader that reads a song's embedded picture (MediaMetadataRetriever) as a stream.
 */
public class CoverUriLoader implements StreamModelLoader<CoverUriModel> {

    @Override
    public DataFetcher<InputStream> getResourceFetcher(CoverUriModel model, int width, int height) {
        // Width and height are not used: the whole embedded picture is read whatever size is asked
        // for.
        return new CoverFetcher(model.getPath());
    }

    /**
     * Builds the loader for Glide's registry.
     */
    public static class Factory implements ModelLoaderFactory<CoverUriModel, InputStream> {
        @Override
        public ModelLoader<CoverUriModel, InputStream> build(Context context, GenericLoaderFactory factories) {
            return new CoverUriLoader();
        }

        @Override
        public void teardown() {
        }
    }

    /**
     * Fetches the embedded picture bytes of one file; fails when the file has none.
     */
    static class CoverFetcher implements DataFetcher<InputStream> {
        private final String path;
        private InputStream stream;

        CoverFetcher(String path) {
            this.path = path;
        }

        @Override
        public InputStream loadData(Priority priority) throws Exception {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                // The retriever is released in the finally block, whether the read succeeds, finds
                // no picture or throws.
                retriever.setDataSource(path);
                byte[] picture = retriever.getEmbeddedPicture();
                if (picture == null) {
                    // Throwing makes Glide count this as a failed load instead of decoding an
                    // empty stream.
                    throw new FileNotFoundException("No embedded picture in " + path);
                }
                // Kept in the field so that cleanup() can close it after Glide has decoded it.
                stream = new ByteArrayInputStream(picture);
                return stream;
            } finally {
                retriever.release();
            }
        }

        @Override
        public void cleanup() {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }

        @Override
        public String getId() {
            // Glide keys its cache on this id, so the key is "cover:/music/a.mp3" for the path
            // "/music/a.mp3".
            return "cover:" + path;
        }

        @Override
        public void cancel() {
        }
    }
}
