/*
 * Decides how a web media item reaches a PlayListener: played as it is, resolved as an HLS
 * playlist, or resolved with its segments converted. playOrRoute picks a path from the
 * "remember_route" preference, the forceRawUrl flag and whether the MediaPlayerManager is in DLNA
 * mode. The two prompt methods then check the MIME type and the "ask_always" and "convert_m3u"
 * preferences, and may show a dialog whose answer is saved when "always_do" is set. Resolution
 * runs asynchronously behind a progress dialog, and its callback parses a "path/boolean" result.
 * Each path that yields an item ends in dispatchToListener, which posts onPlay to the main thread.
 */
package com.renrator.cast.xcast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renrator.cast.xcast.player.MediaPlayerManager;

import unnamed.ResultCallback;

public class WebPageLauncher {
    /**
     * Used to host the progress and choice dialogs, and checked for finishing or destroyed state
     * before any UI work in async callbacks.
     */
    private Activity activity;
    /**
     * May be null; dispatchToListener checks it when the posted task runs.
     */
    private PlayListener listener;

    public WebPageLauncher(Activity activity, PlayListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The remembered-route branch in playOrRoute is open to this entry point, because forceRawUrl
     * is false.
     */
    public void play(final unnamed.WebMediaItem item) {
        playOrRoute(item, false);
    }

    /**
     * There are four outcomes. With remember_route true and forceRawUrl false, DLNA goes to
     * routeM3uPrompt and anything else to resolveM3u. Otherwise DLNA goes to promptM3uPlay and
     * anything else to playDirect. forceRawUrl therefore only bypasses the remembered branch; it
     * does not skip the DLNA prompt.
     */
    public void playOrRoute(final unnamed.WebMediaItem item, boolean forceRawUrl) {
        if (item == null) return;
        unnamed.Analytics.logEvent("playing_page", "web/" + item.getUrl());
        boolean rememberLastChoice = unnamed.InstaPrefs.getPrefs(MyApplication.getAppContext()).getBoolean("remember_route", false);
        if (rememberLastChoice && !forceRawUrl) {
            if (MediaPlayerManager.getInstance().isDlna())
                routeM3uPrompt(item);
            else
                resolveM3u(item);
        } else {
            if (MediaPlayerManager.getInstance().isDlna())
                promptM3uPlay(item);
            else
                playDirect(item);
        }
    }

    /**
     * Mirrors promptM3uPlay, except that declining conversion still resolves the playlist through
     * resolveM3u instead of playing the raw URL.
     */
    private void routeM3uPrompt(final unnamed.WebMediaItem item) {
        final boolean alwaysAsk= unnamed.AppPrefs.loadBoolean("ask_always",true);
        final boolean transcodeM3U = unnamed.AppPrefs.loadBoolean("convert_m3u", false);
        // Only HLS playlists are routed; any other MIME type is played as it is.
        if (item.getMime().equals("application/x-mpegurl")) {
            if (alwaysAsk) {
                unnamed.DialogHelper.showConvertVideoDialog(this.activity, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unnamed.Analytics.logEvent("WebPage", "convertM3U/convert");
                        // Only when "always_do" is set is the choice persisted. Clearing
                        // "ask_always" makes later calls skip the dialog and follow "convert_m3u"
                        // directly.
                        if (unnamed.AppPrefs.loadBoolean("always_do", false)) {
                            unnamed.AppPrefs.saveBoolean("convert_m3u", true);
                            unnamed.AppPrefs.saveBoolean("ask_always", false);
                        }
                        dialog.dismiss();
                        resolveAndConvertM3u(item);
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unnamed.Analytics.logEvent("WebPage", "convertM3U/not_convert");
                        if (unnamed.AppPrefs.loadBoolean("always_do", false)) {
                            unnamed.AppPrefs.saveBoolean("convert_m3u", false);
                            unnamed.AppPrefs.saveBoolean("ask_always", false);
                        }
                        dialog.dismiss();
                        resolveM3u(item);
                    }
                });
            } else if (transcodeM3U) {
                resolveAndConvertM3u(item); // convert
            } else {
                resolveM3u(item); // resolve only
            }
        } else {
            playDirect(item);
        }
    }

    private void resolveAndConvertM3u(final unnamed.WebMediaItem item) {
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setIndeterminate(true);
        // The dialog is created regardless but shown only for a live activity, so the callback's
        // dismiss is guarded by the same check.
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed())
            progressDialog.show();
        unnamed.MediaTitleHelper.downloadSegments(unnamed.MediaTitleHelper.createItemFromRemote(item), new ResultCallback<String>() {
            public void onResult(String result) {
                // If the activity has gone away by the time the result arrives, nothing is
                // dismissed or dispatched and the result is dropped.
                if (WebPageLauncher.this.activity != null && !WebPageLauncher.this.activity.isFinishing() && !WebPageLauncher.this.activity.isDestroyed()) {
                    progressDialog.dismiss();
                    // A null or empty result ends the flow silently, with the dialog already
                    // dismissed and the listener never called.
                    if (TextUtils.isEmpty(result))
                        return;
                    int index = result.lastIndexOf("/");
                    boolean directAccess = false;
                    if (index > 0)
                        directAccess = Boolean.parseBoolean(result.substring(index + 1, result.length()));
                    unnamed.WebMediaItem transcodedItem = new unnamed.WebMediaItem();
                    if (directAccess) {
                        transcodedItem.setUrl(item.getUrl());
                    } else {
                        // Without direct access, the resolved path is tagged with this fixed
                        // prefix before being handed to the player.
                        transcodedItem.setUrl("WEVLF6IK:" + result.substring(0, result.lastIndexOf("/")));
                    }
                    // The selected flag carries directAccess along with the item, so the receiver
                    // can tell which URL form it got.
                    transcodedItem.setSelected(directAccess);
                    transcodedItem.setName(item.getName());
                    // The converted item is always marked MPEG-TS, whatever the source type was.
                    transcodedItem.setMime("video/MP2T");
                    // The new item is built as WebMediaItem and cast, so WebMediaItem must be
                    // assignable to the player MediaItem or this throws ClassCastException.
                    dispatchToListener((com.renrator.cast.xcast.player.MediaItem) transcodedItem);
                }
            }
        });
    }

    private void promptM3uPlay(final unnamed.WebMediaItem item) {
        // Only HLS playlists are offered conversion; other MIME types are played as they are.
        if (item.getMime().equals("application/x-mpegurl")) {
            final boolean alwaysAsk= unnamed.AppPrefs.loadBoolean("ask_always",true);
            final boolean transcodeM3U = unnamed.AppPrefs.loadBoolean("convert_m3u", false);
            if (alwaysAsk) {
                unnamed.DialogHelper.showConvertVideoDialog(this.activity, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unnamed.Analytics.logEvent("WebPage", "convertM3U/convert");
                        if (unnamed.AppPrefs.loadBoolean("always_do", false)) {
                            unnamed.AppPrefs.saveBoolean("convert_m3u", true);
                            unnamed.AppPrefs.saveBoolean("ask_always", false);
                        }
                        dialog.dismiss();
                        resolveAndConvertM3u(item); //convert
                    }
                }, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        unnamed.Analytics.logEvent("WebPage", "convertM3U/not_convert");
                        if (unnamed.AppPrefs.loadBoolean("always_do", false)) {
                            unnamed.AppPrefs.saveBoolean("convert_m3u", false);
                            unnamed.AppPrefs.saveBoolean("ask_always", false);
                        }
                        dialog.dismiss();
                        playDirect(item); //don't convert
                    }
                });
            } else if (transcodeM3U) {
                resolveAndConvertM3u(item); //convert
            } else {
                playDirect(item); //don't convert
            }
        } else {
            playDirect(item);
        }
    }

    // Resolves the m3u link and plays the result as an m3u stream.
    private void resolveM3u(final unnamed.WebMediaItem item) {
        final ProgressDialog progressDialog = new ProgressDialog(this.activity);
        progressDialog.setIndeterminate(true);
        if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed())
            progressDialog.show();
        // Unlike resolveAndConvertM3u, this asks only for the playlist to be loaded, not for its
        // segments to be downloaded.
        unnamed.MediaTitleHelper.loadPlaylist(unnamed.MediaTitleHelper.createItemFromRemote(item), new ResultCallback<String>() {
            public void onResult(String result) {
                if (WebPageLauncher.this.activity != null && !WebPageLauncher.this.activity.isFinishing() && !WebPageLauncher.this.activity.isDestroyed()) {
                    progressDialog.dismiss();
                    if (TextUtils.isEmpty(result))
                        return;
                    int index = result.lastIndexOf("/");
                    boolean directAccess = false;
                    if (index > 0)
                        directAccess = Boolean.parseBoolean(result.substring(index + 1, result.length()));
                    unnamed.WebMediaItem resolvedItem = new unnamed.WebMediaItem();
                    if (directAccess) {
                        resolvedItem.setUrl(item.getUrl());
                    } else {
                        // The resolved path is used bare here, with no prefix, unlike the
                        // converted branch.
                        resolvedItem.setUrl(result.substring(0, result.lastIndexOf("/")));
                    }
                    resolvedItem.setSelected(directAccess);
                    resolvedItem.setName(item.getName());
                    // The result stays typed as an HLS playlist.
                    resolvedItem.setMime("application/x-mpegurl");
                    dispatchToListener((com.renrator.cast.xcast.player.MediaItem) resolvedItem);
                }
            }
        });
    }

    // Plays the item unchanged when it has a URL.
    private void playDirect(unnamed.WebMediaItem item) {
        // An item with no URL is dropped without calling the listener.
        if (TextUtils.isEmpty(item.getUrl()))
            return;
        // The same cast applies here as in the resolve methods, so the rule that WebMediaItem must
        // be assignable to MediaItem holds on this path too.
        dispatchToListener((com.renrator.cast.xcast.player.MediaItem) item);
    }

    /**
     * Callers may be on the async result thread, so onPlay is always posted to the main thread
     * rather than called inline.
     */
    private void dispatchToListener(final com.renrator.cast.xcast.player.MediaItem item) {
        MyApplication.getInstance().runOnMain(new Runnable() {
            public void run() {
                // The listener field is read when the task runs, so the null check must sit inside
                // the Runnable.
                if (WebPageLauncher.this.listener != null)
                    listener.onPlay(item);
            }
        });
    }

    /**
     * Receives the final item for each successful route; it is called on the main thread.
     */
    public interface PlayListener {
        void onPlay(com.renrator.cast.xcast.player.MediaItem item);
    }
}
