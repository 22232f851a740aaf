package com.renrator.cast.xcast;

import android.content.Context;

import unnamed.BitmapPool;
import unnamed.MemoryCache;
import unnamed.ScreenMetrics;
import unnamed.AppModule;
import unnamed.ImageLoader;
import unnamed.ConfigBuilder;

public class MyGlideModule implements AppModule {
    @Override
    public void applyOptions(Context context, ConfigBuilder builder) {
        ScreenMetrics metrics = new ScreenMetrics(context);
        //申请的内存大小
        builder.setMemoryCache(new MemoryCache((int) (metrics.getWidth() * 0.7f)));
        //设置缓存大小
        builder.setBitmapPool(new BitmapPool((int) (metrics.getHeight() * 0.7f)));

    }

    @Override
    public void registerComponents(Context context, ImageLoader imageLoader) {

    }
}
