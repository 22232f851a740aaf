/*
 * Sets up process-wide services in onCreate: device discovery, storage directories, the SDK
 * loader, the ad manager and startup tasks. It also exposes the application as a static singleton.
 * Thread helpers share one main-thread Handler and one single-thread executor. The stored language
 * is turned into a Locale in attachBaseContext and re-applied to the resources on every
 * getResources call.
 */
package com.renrator.cast.xcast;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import com.renrator.cast.core.discovery.DiscoveryManager;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import unnamed.CursorUtils;
import unnamed.InstaPrefs;
import unnamed.SdkKit;
import unnamed.SdkLoader;
import unnamed.StartupTasks;
import unnamed.StoragePaths;

/**
 * A simple application class.
 */
public class MyApplication extends MultiDexApplication {

    /**
     * Set in onCreate or by setInstance. Until then getInstance and getAppContext return null.
     */
    private static MyApplication instance;
    /**
     * A single thread runs background actions one at a time, in the order they were submitted.
     */
    private Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    public static Context getAppContext() {
        return getInstance();
    }

    /**
     * Ignores a null context and any context whose application context is not this class.
     */
    public static void setInstance(Context context) {
        if(context == null){
            return;
        }

        Context ctx = context.getApplicationContext();
        if(!(ctx instanceof MyApplication)){
            return;
        }
        instance = (MyApplication)ctx;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    private Handler mainHandler;
    @Override
    public void onCreate() {
        super.onCreate();

        // The Handler is created first because runOnMain, runDelayed and cancelRunnable post
        // through it.
        mainHandler = new Handler(Looper.getMainLooper());
        instance = this;
        DiscoveryManager.init(this);
        StoragePaths.createDirectories();
        SdkLoader.init(this, new SdkKit());
        com.renrator.cast.xcast.ad.AdManager.getInstance().init(instance);
        StartupTasks.run(getApplicationContext());
    }



    /**
     * On the main thread the action runs inline before returning. From any other thread it is
     * queued and runs later.
     */
    public void runOnMain(Runnable action){
        if(Looper.myLooper() == Looper.getMainLooper()){
            action.run();
        }else{
            mainHandler.post(action);
        }
    }

    /**
     * The reverse of runOnMain: main-thread callers are queued on the executor, while other
     * threads run the action synchronously on their own thread.
     */
    public void runInBackground(Runnable action){
        if(Looper.myLooper() == Looper.getMainLooper()){
            backgroundExecutor.execute(action);
        }else{
            action.run();
        }
    }

    public boolean isMainThread(){
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public void runDelayed(Runnable action, long delayMillis){
        mainHandler.postDelayed(action, delayMillis);
    }

    public void cancelRunnable(Runnable action){
        mainHandler.removeCallbacks(action);
    }

    private Locale locale;
    public Locale getLocale(){
        return locale;
    }

    public void updateLocale(Context context){
        locale = CursorUtils.toLocale(context, InstaPrefs.getLanguage(context));
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale is computed and applied before super.attachBaseContext, so the base context's
        // resources already carry the stored language.
        updateLocale(base);
        applyLocale(base.getResources(), locale);
        super.attachBaseContext(base);
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Re-applied on every call. applyLocale returns early when the locale already matches, so
        // repeat calls change nothing.
        applyLocale(res, locale);
        return res;
    }

    /**
     * Does nothing for a null argument or when the configuration already has this locale. On API
     * 24 and above it also sets a one-entry LocaleList as the default and on the configuration.
     */
    public static void applyLocale(Resources res, Locale locale) {
        if (res == null || locale == null) {
            return;
        }
        Configuration current = res.getConfiguration();
        if (locale.equals(current.locale)) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current.setLocale(locale);
            LocaleList localeList = new LocaleList(locale);
            LocaleList.setDefault(localeList);
            current.setLocales(localeList);
        } else {
            current.setLocale(locale);
        }
        res.updateConfiguration(current, res.getDisplayMetrics());
    }
}
