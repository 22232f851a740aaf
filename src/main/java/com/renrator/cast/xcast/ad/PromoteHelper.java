/*
 * Chooses one self-promotion entry per process and acts on it, and shows two full-screen
 * promotional popups that open market listings. The arrays iconIds, keys and packageNames are
 * parallel by index. The static selected value is the shared state: -1 means not chosen yet, an
 * index means chosen, -2 means nothing eligible and -3 means already used. getSelectedIcon chooses
 * lazily and finishPromotion consumes the choice. Because selection runs only from -1, once the
 * state reaches -2 or -3 no entry is offered again while the class stays loaded.
 */
package com.renrator.cast.xcast.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;

import unnamed.AppUtils;
import unnamed.CursorUtils;
import unnamed.Analytics;
import unnamed.DefaultPrefs;

public class PromoteHelper
{
    private static final String ICON_KEY = "xzydk2";

    private static int selected = -1;
    private static int[] iconIds = {
            R.drawable.ic_icon_download,
    };
    private static String[] keys = new String[] {
            "yiSL"
    };
    private static String[] packageNames = new String[]
            {
                    "com.cooking.restaurant.crush.master.chef"
            };

    public static int getSelectedIcon()
    {
        selectPromotion();
        // Returns a drawable resource ID, or -1 when the state is -2 or -3.
        return selected >= 0 ? iconIds[selected] : -1;
    }

    /**
     * Does nothing unless an entry is selected. The entry's key is saved as true so later
     * selections skip it. Only index 0 has an action: launch its app if installed, otherwise show
     * the downloader popup.
     */
    public static void finishPromotion(Activity context)
    {
        if (selected >= 0)
        {
            DefaultPrefs.saveBoolean(keys[selected], true);
            if (selected == 0)
            {
                if (!launchApp(context, packageNames[0]))
                {
                    showDownloaderDialog(context);
                }
            }

            selected = -3;
        }
    }

    // Picks the next promotion after the last shown one that was neither clicked nor installed
    private static void selectPromotion()
    {
        if (selected == -1)
        {
            // With no saved value, prev is the last index, so the search starts at index 0; with
            // one entry, (0 + 0 + 1) % 1 = 0 on every pass.
            int prev = DefaultPrefs.loadInt(ICON_KEY, iconIds.length - 1);
            // Tries each entry once, starting just after the last chosen one and wrapping around.
            for (int i=0; i<keys.length; ++i)
            {
                final int current = (prev + i + 1) % iconIds.length;
                final String id = keys[current];
                boolean clicked = DefaultPrefs.loadBoolean(id, false);
                if (!clicked && !AppUtils.isPackageEnabled(MyApplication.getAppContext(), packageNames[current]))
                {
                    selected = current;
                    // Persisting the chosen index moves the starting point for the next process.
                    DefaultPrefs.saveInt(ICON_KEY, selected);
                    break;
                }
            }

            if (selected == -1)
            {
                selected = -2;
            }
        }
    }

    /**
     * The popup is full-screen and focusable. One listener serves the close button, the download
     * button and the background, and every click dismisses the popup, but only the download button
     * opens the market listing and logs an install.
     */
    public static void showDownloaderDialog(final Activity activity)
    {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_video_downloader, null);

        final ImageView cover = (ImageView) layout.findViewById(R.id.ad_cover);
        AppUtils.setImageSafely(cover, R.mipmap.hider_promote);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        final View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getId() == R.id.freeDownload)
                {
                    CursorUtils.openMarket(activity, "com.cooking.restaurant.crush.master.chef", "&referrer=utm_source%3DXCast");
                    Analytics.sendEvent("AdVideoHider", "Install");
                }

                popup.dismiss();
            }
        };

        layout.findViewById(R.id.ad_close).setOnClickListener(listener);
        layout.findViewById(R.id.freeDownload).setOnClickListener(listener);
        layout.setOnClickListener(listener);

        popup.setContentView(layout);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        // The Show event is logged only after showAtLocation has returned.
        Analytics.sendEvent("AdVideoHider", "Show");
    }

    /**
     * Same popup flow as the downloader dialog, with its own layout, cover image, market package
     * and analytics category.
     */
    public static void showCutterDialog(final Activity activity)
    {
        final View layout = LayoutInflater.from(activity).inflate(R.layout.dialog_ad_video_cutter, null);

        final ImageView cover = (ImageView) layout.findViewById(R.id.ad_cover);
        AppUtils.setImageSafely(cover, R.mipmap.promote_cutter);

        final PopupWindow popup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        final View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (view.getId() == R.id.freeDownload)
                {
                    CursorUtils.openMarket(activity, "com.cherry.songshopperz", "&referrer=utm_source%3DXCast");
                    Analytics.sendEvent("AdVideoCutter", "Install");
                }

                popup.dismiss();
            }
        };

        layout.findViewById(R.id.ad_close).setOnClickListener(listener);
        layout.findViewById(R.id.freeDownload).setOnClickListener(listener);
        layout.setOnClickListener(listener);

        popup.setContentView(layout);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        Analytics.sendEvent("AdVideoCutter", "Show");
    }

    /**
     * Returns true only when the package is enabled, has a launch intent, and starting it does not
     * throw. The package check and intent lookup use the application context, while the activity
     * is started from the given context.
     */
    public static boolean launchApp(Context context, String packageName)
    {
        if (AppUtils.isPackageEnabled(MyApplication.getAppContext(), packageName))
        {
            Intent launchIntent = MyApplication.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null)
            {
                try
                {
                    context.startActivity(launchIntent);
                    return true;
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }

        return false;
    }
}
