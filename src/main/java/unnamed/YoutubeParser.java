/*
 * Resolves a YouTube URL through the YouTubeExtractor library and turns each extracted format into
 * a WebMediaItem on a worker thread. The result goes to a main-looper handler, with the callback
 * sent first and the list second, as in VimeoParser. The handler replaces the shared list with the
 * new items, sorts it and reports SUCCESS. An empty or null extraction is posted as FAIL.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import com.renrator.cast.xcast.MyApplication;

import java.util.Vector;

public class YoutubeParser implements ResolveCallback {
    private Vector<WebMediaItem> videos = new Vector<>();
    /**
     * Updated only by the handler, from the callback message that each extraction sends.
     */
    private SearchCallback callback;

    @Override
    public void onResolved(String url, final SearchCallback callback) {
        // A null url, a stream host link and a fragment link are not resolved.
        if (url == null || url.contains("googlevideo.com") || url.contains("#")) return;
        // The anonymous subclass receives the extraction result in onExtractionComplete, and
        // building the items then moves to a new thread.
        at.huber.youtubeExtractor.YouTubeExtractor ex = new at.huber.youtubeExtractor.YouTubeExtractor(MyApplication.getAppContext()) {
            @Override
            public void onExtractionComplete(SparseArray<at.huber.youtubeExtractor.YtFile> files, at.huber.youtubeExtractor.VideoMeta meta) {
                final SparseArray<at.huber.youtubeExtractor.YtFile> finalFiles = files;
                final at.huber.youtubeExtractor.VideoMeta finalMeta = meta;
                Thread parse = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Empty or null results are reported as a failure.
                        if (finalFiles != null && finalFiles.size() > 0) {
                            Vector<WebMediaItem> videos = new Vector<>();
                            for (int i = 0; i < finalFiles.size(); i++) {
                                // Files are keyed by itag, so keyAt walks them in ascending key
                                // order.
                                int itag = finalFiles.keyAt(i);
                                at.huber.youtubeExtractor.YtFile finalFile = finalFiles.get(itag);
                                at.huber.youtubeExtractor.Format format = finalFile.getFormat();
                                // Skips formats whose itag or height is negative.
                                if (format != null && format.getItag() >= 0 && format.getHeight() >= 0) {
                                    int height = format.getHeight();
                                    WebMediaItem videoitem = new WebMediaItem();
                                    videoitem.setHeight(height);
                                    // Only common heights get a label; for example, 720 gives
                                    // "720p". A height such as 1440 keeps its number but gets no
                                    // resolution text.
                                    if (height == 144) {
                                        videoitem.setResolution("144p");
                                    } else if (height == 360) {
                                        videoitem.setResolution("360p");
                                    } else if (height == 480) {
                                        videoitem.setResolution("480p");
                                    } else if (height == 240) {
                                        videoitem.setResolution("240p");
                                    } else if (height == 720) {
                                        videoitem.setResolution("720p");
                                    } else if (height == 1080) {
                                        videoitem.setResolution("1080p");
                                    }
                                    videoitem.setUrl(finalFile.getUrl());
                                    if (isHls(finalFile.getUrl())) {
                                        videoitem.setMime("application/x-mpegurl");
                                    } else {
                                        // Builds the MIME type from the format's extension, e.g.
                                        // "mp4" gives "video/mp4".
                                        videoitem.setMime("video/" + format.getExt());
                                    }
                                    videoitem.setName(finalMeta.getTitle());
                                    videos.add(videoitem);
                                }
                            }
                            // The callback is sent first, then the list. The handler updates its
                            // callback field before reporting the list, so this call's callback
                            // receives it.
                            Message message1 = handler.obtainMessage();
                            message1.obj = callback;
                            message1.sendToTarget();
                            Message message = handler.obtainMessage();
                            message.obj = videos;
                            message.sendToTarget();
                        } else {
                            // Posted to the handler's looper so that FAIL also arrives on the main
                            // thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        callback.onResult(SearchCallback.SearchStatus.FAIL, null);
                                    }
                                }
                            });
                        }
                    }
                });
                parse.start();
            }
        };
        // Starts extraction; results arrive in onExtractionComplete above.
        ex.extract(url, true, true);
    }

    //calll after get media file
    private boolean isHls(String url) {
        // Only a URL ending in .m3u8 counts. A playlist URL with a query string, such as
        // "x.m3u8?a=1", does not.
        return url != null && url.endsWith(".m3u8");
    }

    /**
     * Main-looper handler. A message whose obj is null, such as one carrying a null callback, is
     * dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj == null) return;
            if (msg.obj instanceof SearchCallback) {
                YoutubeParser.this.callback = (SearchCallback) msg.obj;
            }
            if (msg.obj instanceof Vector) {
                // Cleared first, so each report holds only the latest extraction, unlike
                // VimeoParser, which appends.
                videos.clear();
                videos.addAll((Vector<WebMediaItem>) msg.obj);
                MediaTitleHelper.sortVideoItems(videos);
                if (callback != null) {
                    callback.onResult(SearchCallback.SearchStatus.SUCCESS, videos);
                }
            }
        }
    };

    /**
     * Empties the shared list; the handler also clears it before each report.
     */
    public void clear() {
        if (videos != null) {
            videos.clear();
        }
    }
}
