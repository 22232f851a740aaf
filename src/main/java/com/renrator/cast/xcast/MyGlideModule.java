/*
 * Sets Glide's memory cache and bitmap pool to 70% of the sizes MemorySizeCalculator suggests, and
 * registers CoverUriLoader so CoverUriModel values load as InputStreams.
 */
package com.renrator.cast.xcast;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.GlideModule;
import com.renrator.cast.xcast.glide.CoverUriLoader;
import com.renrator.cast.xcast.glide.CoverUriModel;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator metrics = new MemorySizeCalculator(context);
        //申请的内存大小
        builder.setMemoryCache(new LruResourceCache((int) (metrics.getMemoryCacheSize() * 0.7f)));
        //设置缓存大小
        builder.setBitmapPool(new LruBitmapPool((int) (metrics.getBitmapPoolSize() * 0.7f)));

    }

    @Override
    public void registerComponents(Context context, Glide imageLoader) {
        // Lets Glide requests take a CoverUriModel and read it through CoverUriLoader.
        imageLoader.register(CoverUriModel.class, InputStream.class, new CoverUriLoader.Factory());
    }
}
