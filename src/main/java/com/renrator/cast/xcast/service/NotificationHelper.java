/*
 * Builds and posts BackgroundService's foreground notification for the media being cast. Items of
 * media type 3 get an image layout with only a stop button; other items get an audio or video
 * layout with stop and play/pause buttons. refreshNotification is the entry point: it rebuilds at
 * once unless the previous call was under 1500 ms ago, in which case it defers the rebuild on a
 * Handler. Both builders end in startForeground with the same id, so each rebuild replaces the
 * notification already shown. hideNotification cancels a deferred rebuild and removes the
 * notification, and release drops the service so later rebuilds return without posting.
 */
package com.renrator.cast.xcast.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.LocalControlReceiver;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaItem;
import com.renrator.cast.xcast.player.MediaPlayerManager;

import unnamed.AppUtils;
import unnamed.MediaTitleHelper;
import unnamed.NotificationColorUtils;

public class NotificationHelper {
    /**
     * Context for layouts and intents and the target of startForeground and stopForeground; it is
     * null after release().
     */
    private BackgroundService service;

    /**
     * Bound to the looper of the thread that constructs this helper; it carries the deferred
     * rebuild.
     */
    Handler handler = new Handler();

    /**
     * Time of the latest refreshNotification call, whether that call rebuilt at once or deferred.
     */
    private long lastUpdateTime;
    public NotificationHelper(BackgroundService service) {
        this.service = service;
    }

    public void onMediaChanged(MediaItem media) {
        refreshNotification(media);
    }

    private void showNotification(MediaItem media) {
        if (media == null) {
            return;
        }
        int mediaType = media.getMediaType();
        if (mediaType == 3) {
            buildImageNotification(media);
        } else {
            buildMediaNotification(media);
        }
    }

    /**
     * 显示正在播放 Notification
     */
    public void refreshNotification(final MediaItem media) {
        // A call within 1500 ms of the previous one replaces any pending rebuild with one due 1500
        // ms from now. Because lastUpdateTime moves on every call, a steady burst keeps deferring.
        // Example: calls at 0, 500 and 1200 ms rebuild at 0 ms, then once more at 2700 ms with the
        // media from the 1200 ms call.
        if (System.currentTimeMillis() - lastUpdateTime < 1500) {
            lastUpdateTime = System.currentTimeMillis();
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handler.removeCallbacksAndMessages(null);
                    // Only a NullPointerException from building is caught and logged.
                    try {
                        showNotification(media);
                    }catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
            }, 1500);
        } else {
            lastUpdateTime = System.currentTimeMillis();
            try {
                showNotification(media);
            }catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示音视频播放 Notification
     */
    private void buildMediaNotification(MediaItem media) {
        // After release() there is no service to post through, so nothing is shown.
        if (service == null) {
            return;
        }
        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.media_notification_control);

        Notification notification;
        // Android 8.0 and later need a channel id on the builder. Older releases fill the
        // notification's public fields, where FLAG_NO_CLEAR keeps it from being removed by clear
        // all.
        if (AppUtils.isOreoOrLater()) {
            String channelId = "ljfldslfjd";
            createChannel(channelId);
            notification = new Notification.Builder(service, channelId)
                    .setCustomContentView(contentView)
                    .setAutoCancel(false)
                    .setSmallIcon(R.drawable.icon_notification)
                    .build();
        } else {
            notification = new Notification();
            notification.contentView = contentView;
            notification.icon = R.drawable.icon_notification;
            notification.flags = Notification.FLAG_NO_CLEAR;
        }

        Intent intent = new Intent(service, ControlActivity.class);
        intent.putExtra("key_refresh", 1);
        intent.putExtra("from_noti", true);
        // playing_type is 1 for audio items and 0 for video items, and 2 in the image builder.
        // Items that are neither return here, before startForeground, so the notification built
        // above is never posted.
        if (MediaTitleHelper.isAudioPlayerItem(media)) {
            intent.putExtra("playing_type", 1);
        } else if (MediaTitleHelper.isVideoPlayerItem(media)) {
            intent.putExtra("playing_type", 0);
        } else {
            return;
        }
        //根据意图，创建PendingIntent对象
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 51, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.remote_controller,pendingIntent);//给整个notification设置意图行为，实现点击整个view跳转到activity

        // All three PendingIntents share request code 51 but differ in target class or action, so
        // they stay distinct. Extras do not tell PendingIntents apart, so FLAG_UPDATE_CURRENT lets
        // the activity one carry the latest playing_type.
        contentView.setOnClickPendingIntent(R.id.stop,
                PendingIntent.getBroadcast(service, 51,
                        new Intent("remote_stop").setClass(service, LocalControlReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        contentView.setOnClickPendingIntent(R.id.play_pause,
                PendingIntent.getBroadcast(service, 51,
                        new Intent("remote_play_pause").setClass(service, LocalControlReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        /**icon***/
        contentView.setImageViewResource(R.id.notification_icon,
                MediaTitleHelper.isAudioPlayerItem(media) ? R.drawable.icon_audio : R.drawable.icon_video);

        /**play pause***/
        if (MediaPlayerManager.getInstance().isPlaying()) {
            // The button shows pause while MediaPlayerManager reports playing and play otherwise;
            // it changes only when the notification is rebuilt.
            contentView.setImageViewResource(R.id.play_pause, R.drawable.ic_pause_png);
        } else {
            contentView.setImageViewResource(R.id.play_pause, R.drawable.play_png);
        }

        String title = media.getTitle();
        // A null or empty title falls back to the generic media string.
        if (TextUtils.isEmpty(title)) {
            contentView.setTextViewText(R.id.title, MyApplication.getAppContext().getString(R.string.media));
        } else {
            contentView.setTextViewText(R.id.title, title);
        }

        contentView.setTextViewText(
                R.id.subtitle,
                MyApplication.getAppContext().getString(
                        R.string.casting_to,
                        MediaPlayerManager.getInstance().getDeviceName()
        ));

        // The title, subtitle and stop icon follow the system notification text shade: white when
        // that text is light, dark variants otherwise.
        contentView.setInt(R.id.title, "setTextColor",
                NotificationColorUtils.isNotificationTextLight(service)
                        ? Color.WHITE : Color.parseColor("#dd000000"));
        contentView.setInt(R.id.subtitle, "setTextColor",
                !NotificationColorUtils.isNotificationTextLight(service)
                        ? Color.parseColor("#89000000") : Color.WHITE);

        contentView.setInt(R.id.stop, "setImageResource",
                NotificationColorUtils.isNotificationTextLight(service)
                        ? R.drawable.icon_stop_white_png : R.drawable.stop_png);

        // Same id 34 as the image builder, so this replaces whichever notification the service
        // shows in the foreground.
        service.startForeground(34, notification);
    }

    /**
     * 显示图片播放 Notification
     */
    private void buildImageNotification(MediaItem item) {
        if (service == null) {
            return;
        }
        RemoteViews contentView = new RemoteViews(service.getPackageName(), R.layout.image_notification_control);
        Intent intent = new Intent(service, ControlActivity.class);
        intent.putExtra("key_refresh", 1);
        // Unlike the media builder there is no item type check here, so every item routed to this
        // method gets a notification.
        intent.putExtra("playing_type", 2);
        intent.putExtra("from_noti", true);

        //根据意图，创建PendingIntent对象
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 51, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.remote_controller,pendingIntent);//给整个notification设置意图行为，实现点击整个view跳转到activity

        // The stop action here is IMAGE_REMOTE_STOP, a different action from the media layout's
        // remote_stop.
        contentView.setOnClickPendingIntent(R.id.stop,
                PendingIntent.getBroadcast(service, 51,
                        new Intent("IMAGE_REMOTE_STOP").setClass(service, LocalControlReceiver.class),
                        PendingIntent.FLAG_UPDATE_CURRENT));

        // The raw title is used, with no fallback for an empty one.
        contentView.setTextViewText(R.id.title, item.getTitle());

        contentView.setTextViewText(
                R.id.subtitle,
                MyApplication.getAppContext().getString(
                        R.string.casting_to,
                        MediaPlayerManager.getInstance().getDeviceName()
                ));

        contentView.setInt(R.id.title, "setTextColor",
                NotificationColorUtils.isNotificationTextLight(service)
                        ? Color.WHITE : Color.parseColor("#dd000000"));
        contentView.setInt(R.id.subtitle, "setTextColor",
                !NotificationColorUtils.isNotificationTextLight(service)
                        ? Color.parseColor("#89000000") : Color.WHITE);

        contentView.setInt(R.id.stop, "setImageResource",
                NotificationColorUtils.isNotificationTextLight(service)
                        ? R.drawable.icon_stop_white_png : R.drawable.stop_png);

        Notification notification;
        if (AppUtils.isOreoOrLater()) {
            String channelId = "heheh";
            createChannel(channelId);
            notification = new Notification.Builder(service, channelId)
                    .setSmallIcon(R.drawable.icon_notification)
                    .setAutoCancel(false)
                    .setCustomContentView(contentView)
                    .build();
        } else {
            notification = new Notification();
            notification.contentView = contentView;
            notification.icon = R.drawable.icon_notification;
            notification.flags = Notification.FLAG_NO_CLEAR;
        }
        service.startForeground(34, notification);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createChannel(String channelId) {
        // The channel is named XCast, has low importance, and has vibration and lights off. It is
        // created on every rebuild; creating a channel whose id already exists does not add a
        // second one.
        NotificationChannel mNotificationChannel = new NotificationChannel(channelId,"XCast", NotificationManager.IMPORTANCE_LOW);
        mNotificationChannel.enableVibration(false);
        mNotificationChannel.enableLights(false);
        // A RuntimeException from the system service is only logged; the notification is then
        // built against the channel id anyway.
        try {
            NotificationManager mNotificationManager = (NotificationManager) service.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(mNotificationChannel);
        }catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    public void hideNotification() {
        // A throttled update still pending would post the notification again.
        handler.removeCallbacksAndMessages(null);
        // Passing true also removes the notification, not just the foreground state.
        service.stopForeground(true);
    }

    public void release() {
        // Later builds, including a still pending deferred one, see the null service and return
        // without posting.
        service = null;
    }
}
