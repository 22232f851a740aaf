/*
 * Builds self-promotion list-ad views from two static pools of app entries, split by whether each
 * app is installed on the device. createView draws a random entry and removes it from its pool, so
 * an entry is not shown twice until a reload refills the pools. Not-installed entries are
 * preferred: installed ones are served only when a reload leaves the not-installed pool empty. A
 * reload merges entries parsed from the cached JSON config with a fixed built-in list, and skips
 * any built-in entry whose package the JSON already names. The pools are static state shared by
 * every caller for the life of the process.
 */
package com.renrator.cast.xcast.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrator.cast.xcast.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppUtils;
import unnamed.CursorUtils;
import unnamed.ConfigStore;
import com.bumptech.glide.Glide;

public class ListAdFactory {
    private static LinkedList<ListAdItem> notInstalledAds = new LinkedList<>();
    private static LinkedList<ListAdItem> installedAds = new LinkedList<>();

    public static View createView(Context context, int layoutId) {
        LinkedList<ListAdItem> ads = getAdList(context);
        // Returns null when the chosen pool is empty, so callers must handle getting no view.
        if (ads.isEmpty()) {
            return null;
        }
        // The index is drawn from [0, size), and removing the entry means this pool does not serve
        // it again; this also drains the installed pool when that is the pool returned.
        ListAdItem ad = ads.remove(new Random().nextInt(ads.size()));
        return bindListAd(ad, context, layoutId);
    }

    /**
     * Inflates the layout, fills the icon, title, description and call-to-action views, and makes
     * all four open the market page for the entry's package.
     */
    private static View bindListAd(final ListAdItem item, final Context context, int layout) {
        final View v = LayoutInflater.from(context).inflate(layout, null);
        ImageView iconView = (ImageView) v.findViewById(R.id.admob_native_icon);
        TextView titleView = (TextView) v.findViewById(R.id.admob_native_title);
        TextView descView = (TextView) v.findViewById(R.id.admob_native_desc);
        TextView ctaView = (TextView) v.findViewById(R.id.admob_native_btn);

        // JSON entries store app_icon with a default of "", so their iconUrl is never null and
        // they always take the Glide branch; built-in entries leave iconUrl null and use iconRes
        // instead.
        if (item.iconUrl != null) {
            Glide.with(context).load(item.iconUrl).into(iconView);
        } else if (item.iconRes != 0) {
            iconView.setImageResource(item.iconRes);
        } else {
            iconView.setVisibility(View.GONE);
        }
        titleView.setText(item.title);
        descView.setText(item.description);
        // Installed apps get the label "Open"; the rest get the localized install string.
        ctaView.setText(item.installed ? "Open" : context.getString(R.string.install));

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the package together with a URL-encoded referrer query suffix.
                CursorUtils.openMarket(context, item.packageName, "&referrer=utm_source%3DXPlayer%26utm_medium%3DListAd");
            }
        };
        titleView.setOnClickListener(listener);
        descView.setOnClickListener(listener);
        iconView.setOnClickListener(listener);
        ctaView.setOnClickListener(listener);

        v.setTag(R.id.tagID_self_list_ad_flag, true);

        return v;
    }

    /**
     * Lookup order: the current not-installed pool, then that pool after a reload, and finally the
     * installed pool, which may be empty. A reload can also append to the installed pool.
     */
    private static LinkedList<ListAdItem> getAdList(Context context) {
        if (!notInstalledAds.isEmpty()) {
            return notInstalledAds;
        }
        loadAds(context);
        if (!notInstalledAds.isEmpty()) {
            return notInstalledAds;
        }
        return installedAds;
    }

    private static void loadAds(Context context) {
        // On the first load both pools are empty, so installed apps go into installedAds. Once
        // installedAds holds entries, later reloads skip installed apps so they are not added a
        // second time.
        boolean full_installed = !installedAds.isEmpty();
        // The returned set holds every package named in the JSON, including the ones skipped, and
        // addPromoAds uses it to drop duplicates.
        Set<String> excludes = parseJsonAds(context, full_installed);
        addPromoAds(context, full_installed, excludes);
    }

    private static Set<String> parseJsonAds(Context context, boolean full_installed) {
        String cache = ConfigStore.getSelfAds(context);
        Set<String> exclude_packages = new HashSet<>();
        // A null or empty cache gives an empty exclusion set, so every built-in entry stays
        // eligible.
        if (TextUtils.isEmpty(cache)) {
            return exclude_packages;
        }
        try {
            JSONArray jsonArray = new JSONArray(cache);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject custJsonObj = jsonArray.getJSONObject(i);
                ListAdItem item = new ListAdItem();
                item.packageName = custJsonObj.optString("package", "");
                item.installed = AppUtils.isPackageEnabled(context, item.packageName);
                // The package is recorded before the skip check, so a built-in duplicate stays
                // excluded even when this JSON entry is skipped.
                exclude_packages.add(item.packageName);
                if (full_installed && item.installed) {
                    continue;
                }
                item.title = custJsonObj.optString("app_name", "");
                item.description = custJsonObj.optString("app_des", "");
                item.iconUrl = custJsonObj.optString("app_icon", "");
                if (item.installed) {
                    installedAds.add(item);
                } else {
                    notInstalledAds.add(item);
                }
            }
        } catch (JSONException e) {
            // If one element is malformed, the entries parsed before it stay in the pools and
            // their packages stay excluded; if the whole array fails to parse, nothing is added.
            e.printStackTrace();
        }
        return exclude_packages;
    }

    private static void addPromoAds(Context context, boolean full_installed, Set<String> excludes) {
        // The four arrays run in parallel and are indexed by the same i up to packages.length, so
        // they must all have the same length and order.
        String[] packages = {
                "com.suning.restaurant.travel",
                "com.uigames.brainfreeze",
                "com.taptapplayer.cooking.world.fest.free",
                "com.cherrytech.brainquiz",
        };
        String[] titles = {
                "Restaurant Travel",
                "Brain Freeze",
                "World Cooking Fest",
                "Brain Quiz",
        };
        String[] descriptions = {
                "Prepare, cook, and serve tasty food in the cooking world!",
                "Let us know how smart you are?",
                "Make scrumptious food and serve it!",
                "Tell us, what is your IQ level?",
        };
        int[] icons = {
                R.drawable.ic_video2mp3_logo,
                R.drawable.ic_xplayer,
                R.drawable.ic_video_glitch,
                R.drawable.lc_file_transfer,
        };

        for (int i = 0; i < packages.length; i++) {
            ListAdItem item = new ListAdItem();
            item.packageName = packages[i];
            // Packages the JSON config already supplies are left to the JSON entry.
            if (excludes.contains(item.packageName)) {
                continue;
            }
            item.installed = AppUtils.isPackageEnabled(context, item.packageName);
            if (full_installed && item.installed) {
                continue;
            }
            item.title = titles[i];
            item.description = descriptions[i];
            item.iconRes = icons[i];
            if (item.installed) {
                installedAds.add(item);
            } else {
                notInstalledAds.add(item);
            }
        }
    }

    /**
     * Plain holder for one entry. bindListAd uses iconUrl in preference to iconRes, and installed
     * decides both the pool and the button label.
     */
    private static class ListAdItem {
        private String packageName;
        private String title;
        private String description;
        private String iconUrl;
        private int iconRes;
        private boolean installed;
    }
}
