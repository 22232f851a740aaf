/*
 * Shows a bottom bar with the playing title and a play/pause icon, kept in step with
 * MediaPlayerManager. The fragment registers as a player listener when its view is built and
 * unregisters when the view is destroyed. In between, play, pause and buffering callbacks redraw
 * it. A tap on the button broadcasts a play/pause request to LocalControlReceiver. A tap anywhere
 * else on the bar opens ControlActivity, with the kind of item playing.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.LocalControlReceiver;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.MediaItem;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.renrator.cast.xcast.player.PlayerListener;

/**
 * Mini controller at the bottom of the main screen while something plays: the title and a
 * play/pause button; a tap on the bar opens the player screen for what is playing.
 */
public class ControlFragment extends BaseFragment implements PlayerListener, View.OnClickListener {
    private TextView titleView;
    private ImageView playButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = (TextView) view.findViewById(R.id.title);
        playButton = (ImageView) view.findViewById(R.id.play);
        playButton.setOnClickListener(this);
        view.setOnClickListener(this);
        // Registered together with the view and removed in onDestroyView, so refresh only runs
        // while the views exist.
        MediaPlayerManager.getInstance().addListener(this);
        // Drawn at once, because playback may already be running before this listener was added.
        refresh();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        MediaPlayerManager.getInstance().removeListener(this);
    }

    private void refresh() {
        MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
        // With nothing current, the title is blank.
        titleView.setText(media == null ? "" : media.getTitle());
        // The icon shows the action a tap would take: pause while playing, play otherwise.
        playButton.setImageResource(MediaPlayerManager.getInstance().isPlaying() ? R.drawable.ic_pause_white : R.drawable.ic_play_white);
    }

    @Override
    public void onClick(View v) {
        if (v == playButton) {
            // The same play/pause action as the notification's button.
            getActivity().sendBroadcast(new Intent("remote_play_pause").setClass(getActivity(), LocalControlReceiver.class));
            // Both the bar and the button share this listener, so the return keeps a button tap
            // from also opening the player.
            return;
        }
        // Opens the player screen on what is playing, as the notification does.
        MediaItem media = MediaPlayerManager.getInstance().getCurrentMedia();
        // Audio maps to 1, image to 2 and anything else to 0. An audio track playing sends
        // playing_type 1.
        int playingType = MediaTitleHelper.isAudioPlayerItem(media) ? 1
                : MediaTitleHelper.isImagePlayerItem(media) ? 2 : 0;
        startActivity(new Intent(getActivity(), ControlActivity.class)
                .putExtra("key_refresh", 1)
                .putExtra("playing_type", playingType));
    }

    @Override
    public void onPlay() {
        // Play, pause and buffering all redraw the bar. Finish and stop leave the last title and
        // icon showing.
        refresh();
    }

    @Override
    public void onPlaybackPaused() {
        refresh();
    }

    @Override
    public void onBuffering() {
        refresh();
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onPlaybackStopped() {
    }
}
