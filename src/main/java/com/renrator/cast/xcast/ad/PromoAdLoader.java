/*
 * Loads a promotional native ad from a JSON campaign list and binds it into an inflated layout,
 * reporting back through NativeAdListener. bindView recycles any previous binding, picks a
 * campaign with pickAd and fills the text views on the calling thread. It then decodes the icon
 * and cover files on a background thread and posts the result to the main looper, where onLoaded
 * or onFailed is called. Parsed campaigns sit in a static list shared by all instances and are
 * removed as they are picked, so the JSON is parsed again only once that list is empty. recycle
 * clears the views and frees the two bitmaps that the load thread fills.
 */
package com.renrator.cast.xcast.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.mopub.nativeads.NativeErrorCode;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.BitmapUtil;
import unnamed.ConfigStore;
import unnamed.PromoAd;

public class PromoAdLoader {
    private static ArrayList<PromoAd> ads = new ArrayList<>(); // parsed ads not shown yet
    private View rootView;
    private ImageView coverImage;
    private ImageView iconImage;
    private TextView titleView;
    private TextView descView;
    private TextView ctaButton;
    private Bitmap iconBitmap = null;
    private Bitmap coverBitmap = null;
    /**
     * Bound to the main looper, so the view updates and listener calls posted from the load thread
     * run on the UI thread.
     */
    private Handler handler = new Handler(MyApplication.getAppContext().getMainLooper());

    PromoAdLoader() {
    }

    public PromoAd pickAd(Context context, String campaigns) {
        // The campaigns argument is parsed only when the cached list is empty; while parsed ads
        // remain, a new campaigns string is ignored.
        if (ads.size() == 0) {
            try {
                JSONArray jsonArray = new JSONArray(campaigns);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject custJsonObj = jsonArray.getJSONObject(i);
                    String packageName = custJsonObj.optString("package", "");
                    // Skips apps already installed and enabled, and packages already marked
                    // clicked under the same key that markAdClicked uses in the click handler.
                    if (!AppUtils.isPackageEnabled(context, packageName) && !ConfigStore.isAdClicked(context, packageName, 1)) {
                        PromoAd ad = new PromoAd();
                        ad.packageName = packageName;
                        ad.marketUrl = custJsonObj.optString("market_url", "");
                        ad.appName = custJsonObj.optString("app_name", "");
                        ad.appDescription = custJsonObj.optString("app_des", "");
                        ad.iconPath = custJsonObj.optString("app_icon", "");
                        ad.action = custJsonObj.optString("action", "");
                        ad.coverPath = custJsonObj.optString("app_cover", "");
                        // Campaigns without a cover path are dropped, because the load thread
                        // needs a cover file.
                        if (!ad.coverPath.equals(""))
                            ads.add(ad);
                    }
                }
            } catch (JSONException e) {
                // On malformed JSON, campaigns parsed before the bad element stay in the list.
                e.printStackTrace();
            }
        }

        PromoAd ad = null;
        if (ads.size() > 0) {
            // Picking at random and then removing means each parsed ad is handed out at most once
            // per parse.
            ad = ads.get(new Random().nextInt(ads.size()));
            ads.remove(ad);
        }

        // Returns null when no eligible campaign remains after parsing.
        return ad;
    }

    public void bindView(final Context context, String campaigns, int layoutId, final NativeAdListener listener) {
        // Rebinding first frees the previous views and bitmaps, because the same fields get
        // reused.
        if (this.rootView != null) {
            recycle();
        }

        // campaigns must be non-null here, because equals is called on it.
        if (listener == null || campaigns.equals(""))
            return;

        final PromoAd ad = pickAd(context, campaigns);
        // With no eligible campaign this returns without calling either listener method.
        if (ad == null)
            return;

        try {
            this.rootView = LayoutInflater.from(context).inflate(layoutId, null, false);
        } catch (Exception e) {
            e.printStackTrace();
            this.rootView = null;
        }

        // A null root from a failed inflate is reported as a failure right away, before any
        // background work starts.
        if (this.rootView == null) {
            listener.onFailed(null);
            return;
        }

        coverImage = (ImageView) this.rootView.findViewById(R.id.admob_native_cover);
        iconImage = (ImageView) this.rootView.findViewById(R.id.admob_native_icon);
        titleView = (TextView) this.rootView.findViewById(R.id.admob_native_title);
        descView = (TextView) this.rootView.findViewById(R.id.admob_native_desc);
        ctaButton = (TextView) this.rootView.findViewById(R.id.admob_native_btn);

        // Each view is optional in the layout; an empty name or description hides its view, and
        // non-empty text is parsed as HTML.
        if (titleView != null) {
            if (ad.appName.equals(""))
                titleView.setVisibility(View.GONE);
            else
                titleView.setText(Html.fromHtml(ad.appName));
        }
        if (descView != null) {
            if (ad.appDescription.equals(""))
                descView.setVisibility(View.GONE);
            else
                descView.setText(Html.fromHtml(ad.appDescription));
        }
        if (ctaButton != null) {
            ctaButton.setText(ad.action);
        }

        this.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Tries the Play Store first. If no activity takes the pinned intent, the same
                    // URL is retried without a package so any handler can open it; with none at
                    // all the tap opens nothing.
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.marketUrl));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mIntent.setPackage("com.android.vending");
                    context.startActivity(mIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.marketUrl));
                    mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(mIntent);
                    } catch (ActivityNotFoundException notFound) {
                        notFound.printStackTrace();
                    }
                }
                // The click is recorded even when no activity opened, so pickAd leaves this
                // package out of later parses.
                ConfigStore.markAdClicked(context, ad.packageName, 1);
                listener.onClicked();
            }
        });

        // File checks and bitmap decoding run off the main thread; only the final view updates go
        // back through the handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File iconFile = new File(ad.iconPath);
                    File coverFile = new File(ad.coverPath);

                    // A missing or undecodable image fails the ad through the catch below, which
                    // tells the listener.
                    if (!iconFile.exists() || !coverFile.exists())
                        throw new FileNotFoundException(ad.iconPath + " or " + ad.coverPath);

                    iconBitmap = BitmapFactory.decodeFile(ad.iconPath);
                    coverBitmap = BitmapFactory.decodeFile(ad.coverPath);

                    if (iconBitmap == null || iconBitmap.isRecycled() ||
                            coverBitmap == null || coverBitmap.isRecycled())
                        throw new IOException("cannot decode " + ad.iconPath + " or " + ad.coverPath);

                    // Scales the cover to the screen width; for example, a 1080 px wide screen and
                    // a 540 px wide cover give 2.0. Using the same factor on both axes keeps the
                    // aspect ratio.
                    float scale = (float) context.getResources().getDisplayMetrics().widthPixels / coverBitmap.getWidth();

                    coverBitmap = BitmapUtil.scale(coverBitmap, scale, scale);
                    if (coverBitmap == null || coverBitmap.isRecycled())
                        throw new IOException("cannot scale " + ad.coverPath);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The null and recycled checks let these updates tolerate a
                                // recycle() that ran before this posted runnable.
                                if (iconImage != null && iconBitmap != null && !iconBitmap.isRecycled())
                                    iconImage.setImageBitmap(iconBitmap);
                                if (coverImage != null && coverBitmap != null && !coverBitmap.isRecycled())
                                    coverImage.setImageBitmap(coverBitmap);
                                listener.onLoaded(rootView);
                            } catch (Exception e) {
                                e.printStackTrace();
                                listener.onFailed(null);
                            }
                        }
                    });
                } catch (Throwable e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Recycling on the main thread releases any bitmap already decoded
                            // before the failure is reported.
                            recycle();
                            listener.onFailed(null);
                        }
                    });
                }
            }
        }).start();
    }

    public void recycle() {
        // Image views are cleared before the bitmaps are recycled, so no view is left holding a
        // recycled bitmap.
        if (coverImage != null) coverImage.setImageBitmap(null);
        if (iconImage != null) iconImage.setImageBitmap(null);
        rootView = null;
        coverImage = null;
        iconImage = null;
        titleView = null;
        descView = null;
        ctaButton = null;
        if (iconBitmap != null) {
            if (!iconBitmap.isRecycled())
                iconBitmap.recycle();
            iconBitmap = null;
        }
        if (coverBitmap != null) {
            if (!coverBitmap.isRecycled())
                coverBitmap.recycle();
            coverBitmap = null;
        }
    }

    /**
     * Within this class, onFailed is always passed null, and onLoaded receives the inflated root
     * view.
     */
    public interface NativeAdListener {
        public void onLoaded(View rootView);
        public void onFailed(NativeErrorCode errorCode);
        public void onClicked();
    }
}
