/*
 * Resolves a Vimeo URL through the VimeoExtractor library into one WebMediaItem per progressive
 * MP4 quality. Results go to a handler on the main looper in two messages, first the callback and
 * then the item list. The handler stores the callback, appends the items to the shared list, sorts
 * it and reports SUCCESS. Failures, including an empty response, are posted to the same looper as
 * FAIL. The shared list grows across calls until clear() runs.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class VimeoParser implements ResolveCallback {
    private Vector<WebMediaItem> videos = new Vector<>();
    /**
     * Set both by onResolved and by the handler, and the handler reports to it.
     */
    private SearchCallback callback;

    @Override
    public void onResolved(String playUrl, final SearchCallback callback) {
        this.callback = callback;
        uk.welvatec.vimeoextractor.VimeoExtractor.getInstance().fetchVideoWithURL(playUrl, null, new uk.welvatec.vimeoextractor.VideoCallback() {
            @Override
            public void onSuccess(uk.welvatec.vimeoextractor.VideoInfo infoVideo) {
                if (infoVideo != null) {
                    Map<String, String> videoUrls = infoVideo.getProgressiveUrls();
                    if (videoUrls != null) {
                        Set<String> keys = videoUrls.keySet();
                        // A local list is filled here and handed over. isDuplicate still checks
                        // the shared list, so links already reported by earlier calls are left
                        // out.
                        Vector<WebMediaItem> videos = new Vector<>();
                        for (String key : keys) {
                            String download_link = videoUrls.get(key);
                            // A link already listed is skipped.
                            if (isDuplicate(download_link)) continue;
                            WebMediaItem videoitem = new WebMediaItem();
                            videoitem.setResolution(key);
                            // Maps a quality label to a pixel height. For example, "720p" gives
                            // 720, and "4K" or "4k" gives 2160. Any other label leaves the height
                            // unset.
                            if (key.equals("144p")) {
                                videoitem.setHeight(144);
                            } else if (key.equals("240p")) {
                                videoitem.setHeight(240);
                            } else if (key.equals("360p")) {
                                videoitem.setHeight(360);
                            } else if (key.equals("480p")) {
                                videoitem.setHeight(480);
                            } else if (key.equals("540p")) {
                                videoitem.setHeight(540);
                            } else if (key.equals("720p")) {
                                videoitem.setHeight(720);
                            } else if (key.equals("1080p")) {
                                videoitem.setHeight(1080);
                            } else if (key.toLowerCase().equals("2k")) {
                                videoitem.setHeight(1440);
                            } else if (key.toLowerCase().equals("4k")) {
                                videoitem.setHeight(2160);
                            }
                            videoitem.setUrl(download_link);
                            videoitem.setName(infoVideo.getTitle());
                            videoitem.setMime("video/mp4");
                            videos.add(videoitem);
                        }
                        // The callback message is sent before the list message, and the handler
                        // processes them in that order. The list is therefore reported to this
                        // call's callback.
                        Message message1 = handler.obtainMessage();
                        message1.obj = callback;
                        message1.sendToTarget();
                        Message message = handler.obtainMessage();
                        message.obj = videos;
                        message.sendToTarget();
                        return;
                    }
                }
                // No info or no URL map is reported as a failure, like an extraction error.
                onError(null);
            }

            @Override
            public void onError(Throwable throwable) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResult(SearchCallback.SearchStatus.FAIL, null);
                        }
                    }
                });
            }
        });
    }

    /**
     * Compares by string equality against the shared list. A null URL is never a duplicate.
     */
    private boolean isDuplicate(String url) {
        if (url != null) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i) != null && url.equals(videos.get(i).getUrl())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Bound to the main looper, so every report from this class runs on the main thread. A message
     * with a null obj, as happens when the callback was null, is ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) return;
            if (msg.obj instanceof SearchCallback) {
                VimeoParser.this.callback = (SearchCallback) msg.obj;
            }
            if (msg.obj instanceof Vector) {
                // Unchecked cast; only this class sends Vector messages. Unlike in YoutubeParser,
                // the list is appended to rather than cleared first.
                videos.addAll((Vector<WebMediaItem>) msg.obj);
                MediaTitleHelper.sortVideoItems(videos);
                if (callback != null) {
                    callback.onResult(SearchCallback.SearchStatus.SUCCESS, videos);
                }
            }
        }
    };

    public void clear() {
        if (videos != null) {
            videos.clear();
        }
    }
}
