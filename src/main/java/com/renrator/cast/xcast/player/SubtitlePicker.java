package com.renrator.cast.xcast.player;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Pair;

import com.renrator.cast.xcast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import unnamed.MediaTitleHelper;
import unnamed.SubtitleStore;

/**
 * Dialog that lists the subtitle files (.srt, .vtt) in the folder of the video now playing, with
 * a "no subtitles" entry first. The choice is kept in SubtitleStore; a picked file reaches the
 * listener as WebVTT (an .srt is converted), the format the stream proxy serves subtitles in.
 */
public class SubtitlePicker {

    /** Told which subtitle was picked, or that subtitles were turned off. */
    public interface Listener {
        void onFileSelected(File subtitleFile);

        void onNoneSelected();
    }

    private Activity activity;
    private Listener listener;
    private AlertDialog dialog;

    public SubtitlePicker(Activity activity) {
        this.activity = activity;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void show() {
        // The current media's id is taken as the video's file path, and its folder is searched.
        final String videoPath = MediaPlayerManager.getInstance().getCurrentMedia().getId();
        final File[] files = findSubtitleFiles(videoPath);
        // Item 0 is "no subtitles", so dialog item i maps to files[i - 1].
        String[] names = new String[files.length + 1];
        names[0] = activity.getString(R.string.subtitle_none);
        for (int i = 0; i < files.length; i++) {
            names[i + 1] = files[i].getName();
        }
        dialog = new AlertDialog.Builder(activity, R.style.subtitle_chooser)
                .setTitle(R.string.subtitle)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        if (which == 0) {
                            onNone(videoPath);
                        } else {
                            onPicked(videoPath, files[which - 1]);
                        }
                    }
                })
                .show();
    }

    private void onPicked(String videoPath, File subtitleFile) {
        // Saved with 1 (switched on) before the conversion, so the choice is kept even when no
        // WebVTT file results.
        new SubtitleStore().saveSubtitle(Pair.create(videoPath, subtitleFile.getAbsolutePath()), 1);
        String vttPath = MediaTitleHelper.convertSrtToVtt(subtitleFile.getAbsolutePath());
        // A conversion that gives no path tells the listener nothing.
        if (listener != null && vttPath != null) {
            listener.onFileSelected(new File(vttPath));
        }
    }

    private void onNone(String videoPath) {
        SubtitleStore store = new SubtitleStore();
        // With nothing saved for this video there is nothing to switch off, but the listener is
        // still told.
        Pair<String, Integer> saved = store.findSubtitle(videoPath);
        // The file stays on record, switched off.
        if (saved != null) {
            store.saveSubtitle(Pair.create(videoPath, saved.first), 0);
        }
        if (listener != null) {
            listener.onNoneSelected();
        }
    }

    /** The .srt and .vtt files beside the video, sorted by name. */
    private static File[] findSubtitleFiles(String videoPath) {
        File folder = new File(videoPath).getParentFile();
        File[] all = folder == null ? null : folder.listFiles();
        ArrayList<File> found = new ArrayList<>();
        if (all != null) {
            for (File f : all) {
                // Extensions match in any case, so "Movie.SRT" is listed too.
                String name = f.getName().toLowerCase(Locale.ENGLISH);
                if (f.isFile() && (name.endsWith(".srt") || name.endsWith(".vtt"))) {
                    found.add(f);
                }
            }
        }
        File[] files = found.toArray(new File[0]);
        // All files share one folder, so ordering by path orders them by name.
        Arrays.sort(files);
        return files;
    }

    public void release() {
        // Drops the dialog, listener and activity so nothing here holds the screen; show() needs
        // an activity and is not to be called after this.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
        listener = null;
        activity = null;
    }
}
