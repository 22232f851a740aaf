package unnamed;

import android.media.MediaMetadataRetriever;
import android.widget.TextView;

/**
 * 读取media的尺寸信息
 */
public class MediaInfoLoader {

    private TextView textView;
    private String path;

    public MediaInfoLoader(TextView textView, String path) {
        this.textView = textView;
        this.path = path;
    }

    public void loadInfo() {
        if (textView == null) {
            return;
        }
        // The tag marks which path this view currently shows, so a recycled view can detect a
        // stale result.
        textView.setTag(path);
        TaskExecutor.getInstance().executeParallel(new Runnable() {
            @Override
            public void run() {

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                try {
                    mediaMetadataRetriever.setDataSource(path);
                    String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    // When size metadata is missing, only the extension is shown; setInfoText
                    // drops the text once the view was re-tagged for another path.
                    if (height == null || width == null || !path.equals(textView.getTag())) {
                        setInfoText(FileUtils.getExtension(path));
                        return;
                    }
                    setInfoText(FileUtils.getExtension(path) + "   " + width + "x" + height);
                } catch (Exception e) {
                    e.printStackTrace();
                    setInfoText(FileUtils.getExtension(path));
                } finally {
                    try {
                        mediaMetadataRetriever.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * View updates must run on the main thread, while loading happens on a pool thread. A view
     * that a rebound row re-tagged for another path keeps its text.
     */
    private void setInfoText(final String text) {
        TaskExecutor.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                if (path.equals(textView.getTag())) {
                    textView.setText(text);
                }
            }
        });
    }

}
