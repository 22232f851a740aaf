package com.renrator.xplayer.activities;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrator.inplayer.bean.VideoPlayListBean;

import java.util.ArrayList;

import unnamed.MediaItem;

/**
 * The app's local player: plays the item it is started with (extra "krtpr") in a VideoView, then
 * goes on through the queue it is handed (extra "hyfaY85R", from index "usk31vfX").
 */
public class PlayerActivity extends Activity implements MediaPlayer.OnCompletionListener {
    private VideoView videoView;
    private ArrayList<VideoPlayListBean> queue;
    private int index;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MediaItem item = (MediaItem) getIntent().getSerializableExtra("krtpr");
        // The queue may be absent, and then playback stops after the first item.
        queue = (ArrayList<VideoPlayListBean>) getIntent().getSerializableExtra("hyfaY85R");
        // Position of the started item in the queue; the next video played is at index + 1.
        index = getIntent().getIntExtra("usk31vfX", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        videoView.setMediaController(new MediaController(this));
        videoView.setOnCompletionListener(this);
        // The first video comes from the MediaItem, not from the queue entry at index.
        play(item.getTitle(), item.getFilePath());
    }

    private void play(String title, String path) {
        setTitle(title);
        videoView.setVideoPath(path);
        videoView.start();
    }

    /** Plays the next video of the queue; with none left, or no queue, playback stops. */
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Stops after the last entry: with 3 entries and index 2 nothing more plays, and there is
        // no wraparound.
        if (queue == null || index + 1 >= queue.size()) {
            return;
        }
        VideoPlayListBean next = queue.get(++index);
        play(next.title, next.path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the VideoView's player when the screen goes away.
        videoView.stopPlayback();
    }
}
