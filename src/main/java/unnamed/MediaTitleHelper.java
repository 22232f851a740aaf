/*
 * Provides static helpers that sort media into video, audio or image by extension or MIME type. It
 * loads device media lists from MediaStore and caches them, and rewrites HLS playlists so that
 * relative segment lines become absolute URLs, with a variant that routes segments through the
 * local StreamProxy. It also builds cast MediaInfo and SubtitleInfo objects, converts SRT
 * subtitles to WebVTT, makes cached JPEG thumbnails, and orders items by natural name, date or
 * size. The three cache lists are filled on first load, pruned of vanished files on later loads,
 * and reset by the clear methods, all under the class monitor. Files meant for a receiver are
 * first registered on a StreamProxy under a path from toProxyPath, and getStreamUrl then turns
 * that path into an http URL on the device's Wi-Fi address. Network and file work runs off the
 * calling thread and reports back through callbacks.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.renrator.cast.core.core.MediaInfo;
import com.renrator.cast.core.core.SubtitleInfo;
import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.core.service.DeviceService;
import com.renrator.cast.core.service.config.ServiceDescription;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import com.renrator.cast.xcast.player.StreamProxy;
import com.renrator.inplayer.bean.VideoPlayListBean;
import com.renrator.xplayer.activities.PlayerActivity;
import com.google.android.gms.cast.CastDevice;
import com.ibm.icu.text.CharsetDetector;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class MediaTitleHelper {
    /**
     * Extension sets filled once in the static block; lookups are case-sensitive, so "MP4" matches
     * no video entry while the subtitle set lists both cases explicitly.
     */
    private static Set<String> videoExtensions;
    private static Set<String> audioExtensions;
    private static Set<String> imageExtensions;
    private static Set<String> subtitleExtensions;
    // The load threads and the clears read, fill, prune and clear these under the class lock.
    private static ArrayList<MediaItem> videoCache;
    private static ArrayList<MediaItem> audioCache;
    private static ArrayList<MediaItem> imageCache;

    /**
     * The playlist is fetched in the background and the callback runs on the main thread. On an
     * exception the callback gets null, and a null or empty path does nothing at all.
     */
    public static void loadPlaylist(MediaItem mediaItem, ResultCallback<String> callback) {
        if (mediaItem != null && !TextUtils.isEmpty(mediaItem.getFilePath())) {
            MyApplication.getInstance().runInBackground(new Runnable() {
                @Override
                public void run() {
                    try {
                        // downloadPlaylist returns null for a path without '/', and that null
                        // reaches the callback the same way a failure does.
                        final String resultPath = downloadPlaylist(mediaItem);
                        MyApplication.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(resultPath);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        MyApplication.getInstance().runOnMain(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onResult(null);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Builds the cache file name from the title, not the URL: title "My show?/1" gives
     * "My_show__1.m3u8". A null title yields "null.m3u8" through string concatenation, and a path
     * with no '/' gives null.
     */
    public static String buildPlaylistName(MediaItem mediaItem) {
        if (mediaItem.getFilePath().lastIndexOf("/") < 0) {
            return null;
        }
        return (mediaItem.getTitle() + ".m3u8").replace(" ", "_").replace("?", "_").replace("/", "_");
    }

    /**
     * Names a remote item's playlist exactly as a local one, using the title and URL copied by
     * createItemFromRemote.
     */
    public static String buildRemotePlaylistName(WebMediaItem videoItem) {
        return buildPlaylistName(createItemFromRemote(videoItem));
    }

    public static boolean isHttpUrl(String url) {
        return url != null && url.startsWith("http");
    }

    // Returns the cached playlist path followed by "/true" while the stream has no end marker.
    private static String downloadPlaylist(MediaItem mediaItem) throws IOException {
        String url = mediaItem.getFilePath();
        int index = url.lastIndexOf("/");
        if (index < 0) {
            return null;
        }

        String baseUrl = url.substring(0, index);
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }

        String fileName = buildPlaylistName(mediaItem);
        File cacheFile = new File(MyApplication.getAppContext().getExternalCacheDir(), fileName);
        // An earlier copy with the same name is removed so the new file holds only this download's
        // lines.
        if (cacheFile.exists()) {
            cacheFile.delete();
        }

        cacheFile.createNewFile();
        if (!cacheFile.exists()) {
            return null;
        }

        // The playlist is decoded with the platform default charset.
        InputStream in = new URL(url).openStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
        BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile));
        boolean live = true;
        String line;
        while ((line = reader.readLine()) != null) {
            // Blank lines are dropped; every kept line is written back followed by "\n".
            if (!line.trim().equals("")) {
                // Tag lines are copied verbatim; #EXT-X-ENDLIST marks a finished stream, so seeing
                // it clears the live flag.
                if (line.startsWith("#")) {
                    writer.write(line);
                    if (line.equals("#EXT-X-ENDLIST")) {
                        live = false;
                    }
                } else if (line.startsWith("http")) {
                    writer.write(line);
                } else {
                    writer.write(baseUrl + line);
                }
                writer.write("\n");
            }
        }

        writer.flush();
        CursorUtils.closeQuietly(reader);
        CursorUtils.closeQuietly(writer);
        // The result is not a real path: ".../My_show.m3u8/false" for a finished stream. Callers
        // must split off the text after the last '/' to get the file path and the live flag.
        return cacheFile.getAbsolutePath() + "/" + live;
    }

    public static String getBaseUrl(String url) {
        int index = url.lastIndexOf("/");
        if (index > 0) {
            return url.substring(0, index) + "/";
        }
        return null;
    }

    public static String getFaviconUrl(String url) {
        if (url != null) {
            try {
                URL built = new URL(url);
                String host = built.getHost();
                return built.getProtocol() + "://" + host + "/favicon.ico";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    static {
        // The video set also holds the playlist types m3u and m3u8, so HLS links classify as
        // video.
        videoExtensions = new HashSet();
        videoExtensions.add("mp4");
        videoExtensions.add("mov");
        videoExtensions.add("qt");
        videoExtensions.add("rmvb");
        videoExtensions.add("rm");
        videoExtensions.add("asf");
        videoExtensions.add("wmv");
        videoExtensions.add("avi");
        videoExtensions.add("swf");
        videoExtensions.add("flv");
        videoExtensions.add("mkv");
        videoExtensions.add("3gp");
        videoExtensions.add("ts");
        videoExtensions.add("mpg");
        videoExtensions.add("mpeg");
        videoExtensions.add("m4v");
        videoExtensions.add("m2v");
        videoExtensions.add("f4v");
        videoExtensions.add("vob");
        videoExtensions.add("ogv");
        videoExtensions.add("3g2");
        videoExtensions.add("h264");
        videoExtensions.add("webm");
        videoExtensions.add("m3u");
        videoExtensions.add("m3u8");
        audioExtensions = new HashSet();
        audioExtensions.add("mp3");
        audioExtensions.add("ogg");
        audioExtensions.add("wav");
        audioExtensions.add("ape");
        audioExtensions.add("flac");
        audioExtensions.add("mid");
        audioExtensions.add("aac");
        imageExtensions = new HashSet();
        imageExtensions.add("gif");
        imageExtensions.add("jpg");
        imageExtensions.add("jpeg");
        imageExtensions.add("png");
        imageExtensions.add("bmp");
        subtitleExtensions = new HashSet();
        subtitleExtensions.add("vtt");
        subtitleExtensions.add("VTT");
        subtitleExtensions.add("srt");
        subtitleExtensions.add("SRT");
    }

    private static String getExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        // The text after the last dot is returned, so "a.tar.gz" gives "gz" and a path with no dot
        // gives null.
        int index = filePath.lastIndexOf('.');
        if (index >= 0) {
            return filePath.substring(index + 1);
        }
        return null;
    }

    /**
     * Cuts at the last dot anywhere in the path: "/a/b.mp4" gives "/a/b", and "/a.d/b" gives "/a"
     * because the only dot is in the directory. No dot gives null.
     */
    private static String getPathWithoutExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        int index = filePath.lastIndexOf(".");
        return index >= 0 ? filePath.substring(0, index) : null;
    }

    /**
     * The whole path is passed on; isVideoExtension accepts either a path or a bare extension.
     */
    public static boolean isVideoPath(String filePath) {
        return isVideoExtension(filePath);
    }

    public static boolean isAudioPath(String filePath) {
        return isAudioExtension(filePath);
    }

    public static boolean isImagePath(String filePath) {
        return isImageExtension(filePath);
    }

    /**
     * && binds tighter than ||, so this is true when the text after the last dot is in the set or
     * when the whole argument is: both "clip.mp4" and "mp4" match. HashSet.contains(null) is
     * false, so null gives false.
     */
    private static boolean isVideoExtension(String extension) {
        return extension != null && videoExtensions.contains(getExtension(extension)) || videoExtensions.contains(extension);
    }

    private static boolean isAudioExtension(String extension) {
        return extension != null && audioExtensions.contains(getExtension(extension)) || audioExtensions.contains(extension);
    }

    /**
     * Unlike the video and audio checks, only the path form is tested: "photo.png" matches, but a
     * bare "png" has no dot and does not.
     */
    private static boolean isImageExtension(String extension) {
        return extension != null && imageExtensions.contains(getExtension(extension));
    }

    /**
     * Only duration, path and title are carried over; resolution and MIME type stay unset.
     */
    public static MediaItem toMediaItem(VideoPlayListBean videoPlayListBean) {
        if (videoPlayListBean != null) {
            MediaFile mediaFile = new MediaFile();
            mediaFile.setDuration(videoPlayListBean.duration);
            mediaFile.setFilePath(videoPlayListBean.path);
            mediaFile.setTitle(videoPlayListBean.title);
            return mediaFile;
        }
        return null;
    }

    /**
     * Converts only when the first item has type 0, the code createItemFromFile maps to video.
     * Items that are not MediaFile are skipped, so the bean list can be shorter than the input,
     * and null is returned for empty, null or non-video lists.
     */
    public static ArrayList<VideoPlayListBean> toPlayListBeans(ArrayList<MediaItem> mediaItems) {
        if (mediaItems != null && !mediaItems.isEmpty() && mediaItems.get(0).getType() == 0) {
            ArrayList<VideoPlayListBean> beans = new ArrayList<>();
            Iterator itr = mediaItems.iterator();
            while (itr.hasNext()) {
                MediaItem item = (MediaItem) itr.next();
                if (item instanceof MediaFile) {
                    VideoPlayListBean bean = new VideoPlayListBean();
                    bean.title = item.getTitle();
                    bean.path = item.getFilePath();
                    bean.duration = ((MediaFile) item).getDuration();
                    bean.resolution = ((MediaFile) item).getResolution();
                    beans.add(bean);
                }
            }
            return beans;
        }
        return null;
    }

    /**
     * The queue label, the bean list (null when toPlayListBeans declines), the start index and the
     * chosen item go into the intent under fixed keys. index must be valid for mediaItems because
     * the item is read from it directly.
     */
    public static void startPlayer(ArrayList<MediaItem> mediaItems, int index, Context context) {
        if (context == null) {
            return;
        }
        ArrayList<VideoPlayListBean> beans = toPlayListBeans(mediaItems);
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("nfm4Tugj", context.getString(R.string.queue));
        intent.putExtra("hyfaY85R", beans);
        intent.putExtra("usk31vfX", index);
        intent.putExtra("krtpr", mediaItems.get(index));
        context.startActivity(intent);
    }

    /**
     * Same rewrite as downloadPlaylist, except that each segment is registered on StreamProxy and
     * its proxy URL is written instead of the source URL. It runs on TaskExecutor's serial queue
     * and posts the result through runOnMain, with null on any exception.
     */
    public static void downloadSegments(MediaItem mediaItem, ResultCallback<String> callback) {
        TaskExecutor.getInstance().executeSerial(new Runnable() {
            public void run() {
                try {
                    String baseUrl = getBaseUrl(mediaItem.getFilePath());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new URL(mediaItem.getFilePath()).openStream()));
                    final File cacheFile = new File(MyApplication.getAppContext().getExternalCacheDir(), buildPlaylistName(mediaItem));
                    if (cacheFile.exists()) {
                        cacheFile.delete();
                    }

                    cacheFile.createNewFile();
                    BufferedWriter writer = new BufferedWriter(new FileWriter(cacheFile));
                    String line = reader.readLine();
                    boolean live = true;
                    while (line != null) {
                        if (line.startsWith("#") || line.equals("#EXT-X-ENDLIST")) {
                            if (line.equals("#EXT-X-ENDLIST")) {
                                live = false;
                            }
                            writer.write(line);
                        } else {
                            // Relative lines are made absolute first, so the proxy gets a full
                            // source URL to fetch from.
                            if (!line.startsWith("http")) {
                                line = baseUrl + line;
                            }

                            // Segments are served through the local proxy
                            String path = toProxyPath(line);
                            String url = getStreamUrl(path) + ".ts";
                            StreamProxy.getInstance().addSegment(path + ".ts", line, "video/MP2T");
                            writer.write(url);
                        }

                        writer.newLine();
                        line = reader.readLine();
                    }

                    reader.close();
                    writer.close();
                    final String resultPath = cacheFile.getAbsolutePath() + "/" + live;
                    TaskExecutor.getInstance().runOnMain(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onResult(resultPath);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    TaskExecutor.getInstance().runOnMain(new Runnable() {
                        public void run() {
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    });
                }
            }
        });
    }

    public static String getBaseName(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        int query = url.lastIndexOf("?");
        if (query > 0) {
            url = url.substring(0, query);
        }

        int index = url.lastIndexOf(".");
        if (index > 0) {
            String withoutExtension = url.substring(0, index);
            index = withoutExtension.lastIndexOf("/");
            if (index > 0) {
                return withoutExtension.substring(index + 1, withoutExtension.length());
            }
        }

        return null;
    }

    /**
     * Collects only the non-tag lines, each made absolute by prefixing baseUrl when it does not
     * start with "http".
     */
    private static ArrayList<String> readPlaylistLines(InputStream stream, String baseUrl) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        ArrayList<String> lines = new ArrayList();
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.startsWith("#")) {
                if (!line.startsWith("http")) {
                    line = baseUrl + line;
                }

                lines.add(line);
            }
        }

        return lines;
    }

    /**
     * Returns null when the file is null or missing; otherwise the segment lines read by
     * readPlaylistLines.
     */
    public static ArrayList<String> readPlaylistFile(File playlistFile) throws IOException {
        if (playlistFile != null && playlistFile.exists()) {
            FileInputStream stream = new FileInputStream(playlistFile);
            return readPlaylistLines(stream, null);
        }
        return null;
    }

    /**
     * Maps the MIME top-level type to the codes used here: video 0, audio 1, image 2, and -1
     * otherwise. "Video/mp4" gives 0 after lower-casing, while "mp4" or "/mp4" gives -1 because a
     * '/' past position 0 is required.
     */
    private static int getMediaTypeIndex(String mimeType) {
        if (mimeType == null) {
            return -1;
        }
        int index = mimeType.lastIndexOf("/");
        if (index > 0) {
            String container = mimeType.substring(0, index).toLowerCase(Locale.US);
            if (container.equals("video")) {
                return 0;
            }
            if (container.equals("audio")) {
                return 1;
            }
            if (container.equals("image")) {
                return 2;
            }
        }
        return -1;
    }

    /**
     * Player items count as audio by MIME type first, then by treating getId as a path or bare
     * extension.
     */
    public static boolean isAudioPlayerItem(com.renrator.cast.xcast.player.MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 1 || isAudioExtension(item.getId()));
    }

    public static boolean isImagePlayerItem(com.renrator.cast.xcast.player.MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 2 || isImageExtension(item.getId()));
    }

    public static boolean isVideoPlayerItem(com.renrator.cast.xcast.player.MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 0 || isVideoExtension(item.getId()));
    }


    /**
     * True when the MIME string contains "video" (case-sensitive) or the URL's extension is a
     * video one. Unlike isVideoMediaItem, the URL is tested as it stands, without getUrlExtension
     * removing a query.
     */
    public static boolean isVideoRemoteItem(WebMediaItem item) {
        return item != null && (item.getMime() != null && item.getMime().contains("video") || isVideoExtension(item.getUrl()));
    }


    public static boolean isAudioMediaItem(MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 1 || isAudioExtension(item.getTitle()) || isAudioExtension(getUrlExtension(item.getFilePath())));
    }

    public static boolean isVideoMediaItem(MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 0 || isVideoExtension(item.getTitle()) || isVideoExtension(getUrlExtension(item.getFilePath())));
    }

    /**
     * Images are recognised only by MIME type or the title's extension, not by the file path.
     */
    public static boolean isImageMediaItem(MediaItem item) {
        return item != null && (getMediaTypeIndex(item.getMimeType()) == 2 || isImageExtension(item.getTitle()));
    }

    /**
     * Builds the MediaStore album-art URI for an audio row: id 42 gives
     * ".../audio/media/42/albumart".
     */
    public static String getAlbumArtUri(int audioId) {
        return "content://media/external/audio/media/" + audioId + "/albumart";
    }

    /**
     * Runs on a new thread and calls back on that thread. The root path is listed even if it does
     * not exist, while each extra path is listed only if it exists.
     */
    public static void listStorageFiles(FilesCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                ArrayList<File> files = new ArrayList();
                files.add(new File(StorageRoots.rootPath));
                ArrayList<String> extraPaths = StorageRoots.extraPaths();
                if (extraPaths != null) {
                    Iterator itr = extraPaths.iterator();

                    while (itr.hasNext()) {
                        File file = new File((String) itr.next());
                        if (file.exists()) {
                            files.add(file);
                        }
                    }
                }

                if (callback != null) {
                    callback.onFilesLoaded(files);
                }

            }
        }).start();
    }

    /**
     * A substring test, so any absolute path containing the root path anywhere counts.
     */
    public static boolean isInStorageDir(File file) {
        return file != null && file.getAbsolutePath().contains(StorageRoots.rootPath);
    }

    /**
     * The first call queries MediaStore, sorts newest first and stores the list. Later calls drop
     * entries whose files vanished and hand back the cached list itself, so the callback shares
     * the cache rather than a copy. With a null callback and a filled cache nothing is pruned.
     */
    public static void loadImages(ListCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                // The callback runs while the class monitor is held, the same monitor the
                // synchronized clears and sortList use.
                synchronized (MediaTitleHelper.class) {
                    if (MediaTitleHelper.imageCache == null) {
                        ArrayList<MediaItem> items = MediaTitleHelper.queryImages(MyApplication.getAppContext());
                        // Method 1 sorts by getLastModified descending, so the newest come first.
                        sortList(items, 1);
                        MediaTitleHelper.imageCache = items;
                        if (callback != null) {
                            callback.onListLoaded(items);
                        }
                    } else if (callback != null) {
                        ArrayList<MediaItem> items = new ArrayList();

                        // Missing entries are collected first and removed afterwards, so the index
                        // loop never walks a list that is shrinking.
                        for(int i = 0; i < MediaTitleHelper.imageCache.size(); ++i) {
                            MediaItem mediaItem = MediaTitleHelper.imageCache.get(i);
                            if (!StoragePaths.existsPath(mediaItem.getFilePath())) {
                                items.add(mediaItem);
                            }
                        }

                        if (!items.isEmpty()) {
                            MediaTitleHelper.imageCache.removeAll(items);
                        }

                        callback.onListLoaded(MediaTitleHelper.imageCache);
                    }
                }

            }
        }).start();
    }

    /**
     * The synchronized modifier only covers starting the thread; the query, sort and prune run
     * later inside the thread under the class monitor. Videos are kept in natural name order.
     */
    public static synchronized void loadVideos(ListCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (MediaTitleHelper.class) {
                    if (MediaTitleHelper.videoCache == null) {
                        ArrayList<MediaItem> items = MediaTitleHelper.queryVideos(MyApplication.getAppContext());
                        // Natural name order is applied here even though the query already ordered
                        // by title.
                        sortByName(items);
                        MediaTitleHelper.videoCache = items;
                        if (callback != null) {
                            callback.onListLoaded(items);
                        }
                    } else if (callback != null) {
                        ArrayList<MediaItem> items = new ArrayList();

                        for(int i = 0; i < MediaTitleHelper.videoCache.size(); ++i) {
                            MediaItem mediaItem = MediaTitleHelper.videoCache.get(i);
                            if (!StoragePaths.existsPath(mediaItem.getFilePath())) {
                                items.add(mediaItem);
                            }
                        }

                        if (!items.isEmpty()) {
                            MediaTitleHelper.videoCache.removeAll(items);
                        }

                        callback.onListLoaded(MediaTitleHelper.videoCache);
                    }
                }

            }
        }).start();
    }

    /**
     * Setting the field to null makes the next loadAudios query MediaStore again instead of
     * pruning.
     */
    public static synchronized void clearAudioCache() {
        audioCache = null;
    }

    /**
     * Setting the field to null makes the next loadVideos query MediaStore again.
     */
    public static synchronized void clearVideoCache() {
        videoCache = null;
    }

    /**
     * Follows the same pattern as loadVideos for the audio cache: query and sort by name once,
     * then prune vanished files on later calls.
     */
    public static synchronized void loadAudios(ListCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                synchronized (MediaTitleHelper.class) {
                    if (MediaTitleHelper.audioCache == null) {
                        ArrayList<MediaItem> items = MediaTitleHelper.queryAudios(MyApplication.getAppContext());
                        sortByName(items);
                        MediaTitleHelper.audioCache = items;
                        if (callback != null) {
                            callback.onListLoaded(items);
                        }
                    } else if (callback != null) {
                        ArrayList<MediaItem> items = new ArrayList();

                        for(int i = 0; i < MediaTitleHelper.audioCache.size(); ++i) {
                            MediaItem mediaItem = MediaTitleHelper.audioCache.get(i);
                            if (!StoragePaths.existsPath(mediaItem.getFilePath())) {
                                items.add(mediaItem);
                            }
                        }

                        if (!items.isEmpty()) {
                            MediaTitleHelper.audioCache.removeAll(items);
                        }

                        callback.onListLoaded(MediaTitleHelper.audioCache);
                    }
                }

            }
        }).start();
    }

    /**
     * A failed query leaves the cursor null and returns an empty list. The title is the file name,
     * not the MediaStore title, and the ordering by title_key is replaced by sortByName in
     * loadAudios.
     */
    public static ArrayList<MediaItem> queryAudios(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title_key");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MediaItem> mediaItems = new ArrayList();
        while (cursor != null && cursor.moveToNext()) {
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            long size = cursor.getLong(cursor.getColumnIndex("_size"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            int isMusic = cursor.getInt(cursor.getColumnIndex("is_music"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            int album = cursor.getInt(cursor.getColumnIndex("album_id"));
            String mime = cursor.getString(cursor.getColumnIndex("mime_type"));
            // Keeps only rows flagged as music whose file exists and that last at least 1000 ms: a
            // 900 ms clip is dropped.
            if (isMusic != 0 && StoragePaths.existsPath(filePath) && duration >= 1000) {
                AudioMedia audioFile = new AudioMedia();
                audioFile.setFileSize(size);
                audioFile.setFilePath(filePath);
                File file = new File(filePath);
                audioFile.setTitle(file.getName());
                audioFile.setLastModified(file.lastModified());
                if (mime != null) {
                    audioFile.setMimeType(mime);
                }

                audioFile.setMediaStoreId(id);
                audioFile.setDuration(duration);
                audioFile.setAlbumId(album);
                audioFile.setArtist(artist);
                mediaItems.add(audioFile);
            }
        }
        return mediaItems;
    }

    /**
     * Keeps existing files of at least one second. Width, height and resolution come from
     * MediaStore columns here, instead of from the file as in loadVideoResolution.
     */
    private static ArrayList<MediaItem> queryVideos(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MediaItem> mediaItems = new ArrayList();
        while (cursor != null && cursor.moveToNext()) {
            long duration = cursor.getLong(cursor.getColumnIndex("duration"));
            long size = cursor.getLong(cursor.getColumnIndex("_size"));
            String resolution = cursor.getString(cursor.getColumnIndex("resolution"));
            int width = cursor.getInt(cursor.getColumnIndex("width"));
            int height = cursor.getInt(cursor.getColumnIndex("height"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            String mime = cursor.getString(cursor.getColumnIndex("mime_type"));
            if (StoragePaths.existsPath(filePath) && duration >= 1000) {
                MediaFile mediaFile = new MediaFile();
                mediaFile.setFileSize(size);
                mediaFile.setFilePath(filePath);
                File file = new File(filePath);
                mediaFile.setTitle(file.getName());
                mediaFile.setLastModified(file.lastModified());
                if (mime != null) {
                    mediaFile.setMimeType(mime);
                }

                mediaFile.setMediaStoreId(id);
                // loadVideoResolution fills the same resolution, height and width fields.
                mediaFile.setDuration(duration);
                mediaFile.setResolution(resolution);
                mediaFile.setHeight(height);
                mediaFile.setWidth(width);
                mediaItems.add(mediaFile);
            }
        }
        return mediaItems;
    }

    /**
     * Images have no duration filter; any row whose file exists is kept. The bucket ordering from
     * the query is replaced by the newest-first sort in loadImages.
     */
    public static ArrayList<MediaItem> queryImages(Context context) {
        Cursor cursor = null;
        ContentResolver resolver = context.getContentResolver();

        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, "bucket_display_name");
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayList<MediaItem> mediaItems = new ArrayList();
        while (cursor != null && cursor.moveToNext()) {
            long size = cursor.getLong(cursor.getColumnIndex("_size"));
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String filePath = cursor.getString(cursor.getColumnIndex("_data"));
            String mime = cursor.getString(cursor.getColumnIndex("mime_type"));
            if (StoragePaths.existsPath(filePath)) {
                ImageMedia imageFile = new ImageMedia();
                imageFile.setFileSize(size);
                imageFile.setFilePath(filePath);
                File file = new File(filePath);
                imageFile.setTitle(file.getName());
                imageFile.setLastModified(file.lastModified());
                if (mime != null) {
                    imageFile.setMimeType(mime);
                }

                imageFile.setMediaStoreId(id);
                mediaItems.add(imageFile);
            }
        }
        return mediaItems;
    }

    public static String getStreamUrl(String relativePath) {
        String ip = WifiUtils.getIpAddress(MyApplication.getAppContext());
        return "http://" + ip + ":" + StreamProxy.PORT + relativePath;
    }

    /**
     * An existing local file keeps its real extension after the rest of the path is made safe:
     * "/sdcard/a b.mp4" gives "/" + toSafeFileName("/sdcard/a b") + ".mp4". Any other string, such
     * as a URL, is made safe as a whole.
     */
    private static String toProxyPath(String path) {
        if (path == null) {
            return null;
        } else {
            File file = new File(path);
            if (file.exists()) {
                String ext = getExtension(path);
                return "/" + FileUtils.toSafeFileName(getPathWithoutExtension(path)) + "." + ext;
            } else {
                return "/" + FileUtils.toSafeFileName(path);
            }
        }
    }

    /**
     * Type codes: 1 audio, 0 video, 2 image; any other code gives null.
     */
    public static MediaItem createItemFromFile(File file, int mediaType) {
        if (file == null) {
            return null;
        } else {
            MediaItem item;
            if (mediaType == 1) {
                item = createAudioItem(file);
            } else if (mediaType == 0) {
                item = createVideoItem(file);
            } else {
                item = mediaType == 2 ? createImageItem(file) : null;
            }

            return item;
        }
    }

    /**
     * A MIME type that is given wins over guessing from the path. The item class is chosen by
     * substring, so "text/plain" gives null. Only path and MIME type are set; the title stays
     * empty.
     */
    public static MediaItem createItem(String filePath, String mimeType) {
        String realMimeType = guessMimeType(filePath, mimeType);
        if (filePath == null || realMimeType == null) {
            return null;
        }

        MediaItem mediaItem = null;
        if (realMimeType.contains("video")) {
            mediaItem = new MediaFile();
        } else if (realMimeType.contains("audio")) {
            mediaItem = new AudioMedia();
        } else if (realMimeType.contains("image")) {
            mediaItem = new ImageMedia();
        }

        if (mediaItem != null) {
            mediaItem.setFilePath(filePath);
            mediaItem.setMimeType(realMimeType);
        }

        return mediaItem;
    }

    private static String guessMimeType(String filePath, String mimeType) {
        if (mimeType != null) {
            return mimeType;
        }
        if (filePath != null) {
            if (filePath.contains(".mp4") ||
                filePath.contains(".flv") ||
                filePath.contains(".mkv") ||
                filePath.contains(".webm") ||
                filePath.contains(".3gp") ||
                filePath.contains(".rmvb") ||
                filePath.contains(".mov") ||
                filePath.contains(".ts") ||
                filePath.contains(".m3u8")) {
                return "video/*";
            }
            if (filePath.contains(".mp3") ||
                filePath.contains(".wav") ||
                filePath.contains(".ogg") ||
                filePath.contains(".flac")) {
                return "audio/*";
            }
            if (filePath.contains(".jpg") ||
                filePath.contains(".jpeg") ||
                filePath.contains(".png") ||
                filePath.contains(".gif") ||
                filePath.contains(".bmp")) {
                return "image/*";
            }
        }
        return null;
    }

    /**
     * getMime must not be null. HLS ("application/x-mpegurl", exact lower-case match) is treated
     * as video, and an unrecognised type gives null.
     */
    public static MediaItem createItemFromRemote(WebMediaItem videoItem) {
        MediaItem mediaItem = null;
        if (videoItem == null) {
            return null;
        }
        if (!videoItem.getMime().contains("video") && !videoItem.getMime().equals("application/x-mpegurl")) {
            if (videoItem.getMime().contains("audio")) {
                mediaItem = new AudioMedia();
            } else if (videoItem.getMime().contains("image")) {
                mediaItem = new ImageMedia();
            }
        } else {
            mediaItem = new MediaFile();
        }
        if (mediaItem != null) {
            mediaItem.setFilePath(videoItem.getUrl());
            mediaItem.setTitle(videoItem.getTitle());
            mediaItem.setMimeType(videoItem.getMime());
        }
        return mediaItem;
    }

    private static ImageMedia createImageItem(File file) {
        ImageMedia imageFile = new ImageMedia();
        imageFile.setFilePath(file.getAbsolutePath());
        // The MIME type is looked up from the item's own extension after the path is set.
        imageFile.setMimeType(StoragePaths.getImageMimeType(imageFile.getExtension()));
        imageFile.setTitle(file.getName());
        imageFile.setFileSize(file.length());
        imageFile.setLastModified(file.lastModified());
        return imageFile;
    }

    /**
     * Sorts with the reversed ItemOrderComparator; any exception from the sort is printed and
     * swallowed.
     */
    public static void sortVideoItems(List<WebMediaItem> items) {
        try {
            Collections.sort(items, new ItemOrderComparator().reversed());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The item is returned before its duration is known, because loadAudioDuration fills it in
     * from another thread.
     */
    private static AudioMedia createAudioItem(File file) {
        AudioMedia audioFile = new AudioMedia();
        audioFile.setFileSize(file.length());
        audioFile.setFilePath(file.getAbsolutePath());
        audioFile.setTitle(file.getName());
        audioFile.setMimeType(StoragePaths.getAudioMimeType(audioFile.getExtension()));
        // The duration arrives asynchronously; an immediate read sees whatever default AudioMedia
        // holds.
        loadAudioDuration(audioFile, file.getAbsolutePath());
        audioFile.setLastModified(file.lastModified());
        return audioFile;
    }

    /**
     * Duration and resolution are each read on their own thread, so the returned item gains them
     * later. The other fields are set before returning.
     */
    private static MediaFile createVideoItem(File file) {
        MediaFile mediaFile = new MediaFile();
        loadVideoDuration(mediaFile, file.getAbsolutePath());
        loadVideoResolution(mediaFile, file.getAbsolutePath());
        mediaFile.setFilePath(file.getAbsolutePath());
        mediaFile.setMimeType(StoragePaths.getVideoMimeType(mediaFile.getExtension()));
        mediaFile.setTitle(file.getName());
        mediaFile.setLastModified(file.lastModified());
        mediaFile.setFileSize(file.length());
        return mediaFile;
    }

    /**
     * getMediaDuration runs on a new thread and its result is written into the item when it
     * finishes; 0 if the file cannot be read.
     */
    private static void loadVideoDuration(MediaFile mediaFile, String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = MediaTitleHelper.getMediaDuration(filePath);
                mediaFile.setDuration(duration);
            }
        }).start();
    }

    private static void loadAudioDuration(AudioMedia audioFile, String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long duration = MediaTitleHelper.getMediaDuration(filePath);
                audioFile.setDuration(duration);
            }
        }).start();
    }

    /**
     * Reads the duration metadata in milliseconds. The -1 start value stays when the file cannot
     * be read or has no duration, and Math.max turns it into 0, so failure and a zero length look
     * the same.
     */
    public static long getMediaDuration(String filePath) {
        long duration = -1L;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(filePath);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (value != null) {
                duration = Long.parseLong(value);
            }
        } catch (Exception ignored) {
            // Unreadable media reports no duration
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return Math.max(0L, duration);
    }

    /**
     * Runs on a new thread. Width and height are written, and resolution formatted as "1920x1080",
     * only when both metadata values are present and parse; otherwise the item is left untouched.
     */
    public static void loadVideoResolution(MediaFile mediaFile, String filePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Pair<Integer, Integer> size = null;
                MediaMetadataRetriever retriever = null;
                try {
                    retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    if (width != null && height != null) {
                        size = Pair.create(Integer.parseInt(width), Integer.parseInt(height));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (retriever != null) {
                        try {
                            retriever.release();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (size != null) {
                    mediaFile.setWidth(size.first);
                    mediaFile.setHeight(size.second);
                    mediaFile.setResolution(size.first + "x" + size.second);
                }
            }
        }).start();
    }

    /**
     * Uses a fixed title from resources, an empty icon, a fixed description and no subtitle; an
     * empty or null URL gives null.
     */
    public static MediaInfo buildMediaInfo(String streamUrl, String mimeType) {
        if (TextUtils.isEmpty(streamUrl)) {
            return null;
        } else {
            String title = MyApplication.getAppContext().getString(R.string.media);
            String icon = "";
            String desc = "Cast from XCast";
            SubtitleInfo subtitleInfo = null;
            return (new MediaInfo.Builder(streamUrl, mimeType)).setTitle(title).setDescription(desc).setIcon(icon).setSubtitleInfo(subtitleInfo).build();
        }
    }

    /**
     * The item's file path is used directly as the media URL, so it must already be reachable by
     * the receiver.
     */
    public static MediaInfo buildMediaInfoWithSubtitle(MediaItem item, SubtitleInfo subtitle) {
        if (item == null) {
            return null;
        } else {
            String title = item.getTitle();
            String icon = "";
            String desc = "Cast from XCast";
            return (new MediaInfo.Builder(item.getFilePath(), item.getMimeType())).setTitle(title).setDescription(desc).setIcon(icon).setSubtitleInfo(subtitle).build();
        }
    }

    /**
     * Registers the file on the proxy before building the URL, so the receiver can fetch it. new
     * URL rejects a malformed stream URL with MalformedURLException, and the icon is set up by
     * prepareIconUrl on the same proxy path.
     */
    public static MediaInfo buildCastMediaInfo(MediaItem item, StreamProxy fileServer, SubtitleInfo subtitle) throws MalformedURLException {
        if (item == null) {
            return null;
        } else {
            String path = toProxyPath(item.getFilePath());
            fileServer.register(path, item.getFilePath(), item.getMimeType());
            String streamUrl = getStreamUrl(path);
            URL url = new URL(streamUrl);
            String icon = prepareIconUrl(item, streamUrl, fileServer, path);
            String title = item.getTitle();
            Log.i("files----", url.toString());
            return (new MediaInfo.Builder(url.toString(), item.getMimeType())).setTitle(title).setDescription("Cast from XCast").setIcon(icon).setSubtitleInfo(subtitle).build();
        }
    }

    /**
     * Cuts at the first '?' before taking the extension: "a/b.mp4?x=1.2" gives "mp4" rather than
     * "2". A '?' at position 0 is ignored and the whole string is used.
     */
    public static String getUrlExtension(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        } else {
            String path;
            if (url.contains("?")) {
                int index = url.indexOf("?");
                if (index > 0) {
                    path = url.substring(0, index);
                    return getExtension(path);
                }
            }

            return getExtension(url);
        }
    }

    /**
     * Registers the subtitle under "/" plus the bare file name, without the toSafeFileName step
     * toProxyPath uses. The track is labelled "subtitles" in the device's default language.
     */
    public static SubtitleInfo buildSubtitleInfo(File file, StreamProxy fileServer, String mime) throws MalformedURLException {
        if (file == null) {
            return null;
        } else {
            String path = "/" + file.getName();
            fileServer.register(path, file.getPath(), mime);
            String streamUrl = getStreamUrl(path);
            URL url = new URL(streamUrl);
            return (new SubtitleInfo.Builder(url.toString())).setMimeType(mime).setLanguage(Locale.getDefault().getLanguage()).setLabel("subtitles").build();
        }
    }

    /**
     * The inner comparator orders keys ascending with null entries last; reverseOrder flips it, so
     * the largest keys come first and null entries come first.
     */
    public static void sortGroupsDescending(List<Map.Entry<Long, ArrayList<RecentStore.RecentItem>>> entries) {
        Collections.sort(entries, Collections.reverseOrder(new Comparator<Map.Entry<Long, ArrayList<RecentStore.RecentItem>>>() {
            @Override
            public int compare(Map.Entry<Long, ArrayList<RecentStore.RecentItem>> e1, Map.Entry<Long, ArrayList<RecentStore.RecentItem>> e2) {
                if (e1 == null) {
                    return 1;
                } else if (e2 == null) {
                    return -1;
                } else if (e1 == e2) {
                    return 0;
                } else {
                    return e1.getKey() < e2.getKey() ? -1 : (e1.getKey() > e2.getKey() ? 1 : 0);
                }
            }
        }));
    }

    /**
     * A ".vtt" path is returned unchanged. Anything not ending in "srt" (case-insensitive), or any
     * missing file, gives null. An SRT file is rewritten as WebVTT into the subtitle cache
     * directory.
     */
    public static String convertSrtToVtt(String filename) {
        if (filename == null) {
            return null;
        } else {
            File file = new File(filename);
            if (!file.exists()) {
                return null;
            } else if (filename.toLowerCase(Locale.ENGLISH).endsWith("vtt")) {
                return filename;
            } else if (!filename.toLowerCase(Locale.ENGLISH).endsWith("srt")) {
                return null;
            } else {
                File root = FileUtils.getSubtitleCacheDir(MyApplication.getAppContext());
                // The cache directory is created if needed; if it cannot be, null is returned.
                if (root != null && (root.exists() || root.mkdirs())) {
                    // The output name comes from the full source path made safe, so different
                    // folders holding the same file name get different outputs.
                    String name = FileUtils.toSafeFileName(filename);
                    File dest = new File(root, name);
                    BufferedReader reader = null;
                    BufferedWriter writer = null;

                    String result;
                    try {
                        InputStream inputStream = new BufferedInputStream(new FileInputStream(file));
                        // Passing null as the declared encoding lets ICU's CharsetDetector pick
                        // the charset from the bytes; the output is always written as UTF-8.
                        reader = new BufferedReader((new CharsetDetector()).getReader(inputStream, null));
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(dest), "utf-8"));
                        // A WebVTT file must begin with the "WEBVTT" line followed by a blank
                        // line.
                        String line = "WEBVTT";
                        writer.write(line);
                        writer.newLine();
                        writer.newLine();

                        while ((line = reader.readLine()) != null) {
                            // WebVTT timestamps use a dot instead of the SRT comma
                            if (line.contains("-->")) {
                                // Only timing lines are changed: "00:00:01,500 --> 00:00:03,000"
                                // becomes "00:00:01.500 --> 00:00:03.000". Cue numbers and text
                                // pass through unchanged.
                                line = line.replaceAll(",", ".");
                            }

                            writer.write(line);
                            writer.newLine();
                        }

                        // The finally block still runs before this return, closing the writer so
                        // the file is complete when the path reaches the caller.
                        return dest.getAbsolutePath();
                    } catch (IOException e) {
                        e.printStackTrace();
                        result = null;
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    return result;
                } else {
                    return null;
                }
            }
        }
    }

    /**
     * Type 2 (image) registers the item itself and uses its stream URL as the icon. Types 0 and 1
     * register a ThumbnailSource at path + "/icon", a video frame for 0 and embedded art only for
     * 1. Other types get no icon.
     */
    public static String prepareIconUrl(MediaItem item, String streamUrl, StreamProxy fileServer, String path) {
        String icon;
        if (item.getType() == 2) {
            fileServer.register(path, item.getFilePath(), item.getMimeType());
            icon = streamUrl;
        } else if (item.getType() == 0) {
            fileServer.addSource(path + "/icon", new ThumbnailSource(item.getFilePath(), false));
            icon = streamUrl + "/icon";
        } else if (item.getType() == 1) {
            fileServer.addSource(path + "/icon", new ThumbnailSource(item.getFilePath(), true));
            icon = streamUrl + "/icon";
        } else {
            icon = null;
        }

        return icon;
    }

    /**
     * Compares the last segments, each keeping its leading '/', case-insensitively, with null
     * paths first. When they match ignoring case, the lower-case variant comes first: "/a/Clip"
     * against "/b/clip" returns 1. Identical names fall back to comparing the directories, "/a"
     * before "/b".
     */
    public static int compareFilePaths(String pathOne, String pathTwo) {
        int index1 = pathOne == null ? -1 : pathOne.lastIndexOf("/");
        int index2 = pathTwo == null ? -1 : pathTwo.lastIndexOf("/");
        String subPath1 = index1 != -1 ? pathOne.substring(index1) : pathOne;
        String subPath2 = index2 != -1 ? pathTwo.substring(index2) : pathTwo;
        if (subPath1 == null && subPath2 == null) {
            return 0;
        } else if (subPath1 == null) {
            return -1;
        } else if (subPath2 == null) {
            return 1;
        } else if (subPath1.toLowerCase().equals(subPath2.toLowerCase())) {
            int result = subPath1.compareTo(subPath2);
            if (result > 0) {
                return -1;
            } else {
                if (result == 0) {
                    String base1 = index1 != -1 ? pathOne.substring(0, index1) : pathOne;
                    String base2 = index2 != -1 ? pathTwo.substring(0, index2) : pathTwo;
                    result = base1.compareTo(base2);
                } else {
                    result = 1;
                }

                return result;
            }
        } else {
            return subPath1.compareToIgnoreCase(subPath2);
        }
    }

    /**
     * Method 0 sorts by natural name, 1 newest first, 2 largest first, and any other value leaves
     * the list as is. It locks the class monitor, which loadImages already holds when it calls
     * this.
     */
    public static synchronized void sortList(List<MediaItem> items, int method) {
        if (items != null && !items.isEmpty()) {
            switch (method) {
                case 0:
                    sortByName(items);
                    break;
                case 1:
                    // Descending
                    Collections.sort(items, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem left, MediaItem right) {
                            return this.compareLastModified(left, right);
                        }

                        public int compareLastModified(MediaItem left, MediaItem right) {
                            // The sign of the difference picks the order: left 200 and right 100
                            // give sub 100, so -1 puts left first.
                            long sub = left.getLastModified() - right.getLastModified();
                            return sub == 0 ? 0 : (sub < 0 ? 1 : -1);
                        }
                    });
                    break;
                case 2:
                    // Descending
                    Collections.sort(items, new Comparator<MediaItem>() {
                        @Override
                        public int compare(MediaItem left, MediaItem right) {
                            return this.compareFileSizes(left, right);
                        }

                        public int compareFileSizes(MediaItem left, MediaItem right) {
                            // This is the same descending rule, applied to getFileSize.
                            long sub = left.getFileSize() - right.getFileSize();
                            return sub == 0 ? 0 : (sub < 0 ? 1 : -1);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one SortKey per item, sorts the keys, then writes the items back in key order. The
     * list must support set, and Collections.sort is stable, so equal keys keep their input order.
     */
    private static void sortByName(List<MediaItem> items) {
        if (items == null) {
            return;
        }

        List<SortKey> keys = new ArrayList(items.size());

        int i;
        MediaItem item;
        for (Iterator itr = items.iterator(); itr.hasNext(); keys.add(buildSortKey(item))) {
            item = (MediaItem) itr.next();
        }

        Collections.sort(keys);
        i = 0;
        for (Iterator itr2 = keys.iterator(); itr2.hasNext(); i++) {
            SortKey sortKey = (SortKey) itr2.next();
            items.set(i, sortKey.item);
        }
    }

    /**
     * The text after the last dot is the extension and the rest is split into parts: "ep10.mp4"
     * gives extension "mp4" and parts ["ep", 10]. A null title leaves all fields null, which sorts
     * first.
     */
    private static SortKey buildSortKey(MediaItem item) {
        SortKey sortKey = new SortKey(item);
        sortKey.fullName = item.getTitle();
        if (sortKey.fullName != null) {
            String name = sortKey.fullName;
            int index = name.lastIndexOf('.');
            if (index >= 0) {
                sortKey.extension = name.substring(index + 1);
                name = name.substring(0, index);
            }

            sortKey.nameParts = splitNameIntoParts(name);
        }

        return sortKey;
    }

    // Splits a name into text runs and number runs (at most 9 digits each) for natural ordering.
    private static List<Object> splitNameIntoParts(String name) {
        if (name == null) {
            return null;
        } else {
            // The capacity is only a guess of half the name length; the list grows as needed.
            List<Object> parts = new ArrayList(name.length() >> 1);
            int length = name.length();
            StringBuilder textBuilder = new StringBuilder();
            StringBuilder digitBuilder = new StringBuilder();

            int codePoint;
            // Stepping by code point keeps surrogate pairs together.
            for (int index = 0; index < length; index += Character.charCount(codePoint)) {
                codePoint = name.codePointAt(index);
                if (isDigitCodePoint(codePoint)) {
                    if (textBuilder.length() > 0) {
                        parts.add(textBuilder.toString());
                        textBuilder.setLength(0);
                    }

                    digitBuilder.append(Character.toChars(codePoint));
                    // Nine digits is the most Integer.parseInt can take for any run, since
                    // 999999999 fits in an int, so longer runs are split: "1234567890" gives
                    // 123456789 then 0.
                    if (digitBuilder.length() >= 9) {
                        parts.add(Integer.parseInt(digitBuilder.toString()));
                        digitBuilder.setLength(0);
                    }
                } else {
                    if (digitBuilder.length() > 0) {
                        parts.add(Integer.parseInt(digitBuilder.toString()));
                        digitBuilder.setLength(0);
                    }

                    textBuilder.append(Character.toChars(codePoint));
                }
            }

            // At most one builder is non-empty here, because each kind of character flushes the
            // other builder. "ep10a" ends as ["ep", 10, "a"].
            if (textBuilder.length() > 0) {
                parts.add(textBuilder.toString());
            }

            if (digitBuilder.length() > 0) {
                parts.add(Integer.parseInt(digitBuilder.toString()));
            }

            return parts;
        }
    }

    /**
     * Only ASCII '0' to '9' count; a supplementary code point becomes two surrogate chars outside
     * that range, so other scripts' digits are treated as text.
     */
    private static boolean isDigitCodePoint(int codePoint) {
        char[] chars = Character.toChars(codePoint);
        if (chars != null) {
            for (char ch : chars) {
                if (ch > '9' || ch < '0') {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    private static int compareInts(int left, int right) {
        return left < right ? -1 : (left == right ? 0 : 1);
    }

    /**
     * Part by part, a number sorts before text, numbers compare by value and text
     * case-insensitively. ["ep", 2] comes before ["ep", 10], and when one list is a prefix of the
     * other, the shorter one comes first. A null list comes first.
     */
    private static int compareNameParts(List<Object> leftParts, List<Object> rightParts) {
        if (leftParts == rightParts) {
            return 0;
        } else if (leftParts == null) {
            return -1;
        } else if (rightParts == null) {
            return 1;
        } else {
            int minSize = Math.min(leftParts.size(), rightParts.size());

            for(int index = 0; index < minSize; ++index) {
                Object leftPart = leftParts.get(index);
                Object rightPart = rightParts.get(index);
                if (leftPart != rightPart) {
                    if (leftPart == null) {
                        return -1;
                    }

                    if (rightPart == null) {
                        return 1;
                    }

                    if (!leftPart.equals(rightPart)) {
                        boolean leftIsInt = leftPart instanceof Integer;
                        boolean rightIsInt = rightPart instanceof Integer;
                        int result;
                        if (leftIsInt) {
                            if (!rightIsInt) {
                                return -1;
                            }

                            result = compareInts((Integer) leftPart, (Integer) rightPart);
                            if (result != 0) {
                                return result;
                            }
                        } else {
                            if (rightIsInt) {
                                return 1;
                            }

                            result = ((String) leftPart).compareToIgnoreCase((String) rightPart);
                            if (result != 0) {
                                return result;
                            }
                        }
                    }
                }
            }

            return compareInts(leftParts.size(), rightParts.size());
        }
    }

    /**
     * Ties on the name parts fall to the extension, then to the full title, so "Clip.mp4" and
     * "clip.MP4" still get a fixed order.
     */
    private static int compareSortKeys(SortKey left, SortKey right) {
        int result = compareNameParts(left.nameParts, right.nameParts);
        if (result == 0) {
            result = compareStringsIgnoreCase(left.extension, right.extension);
            if (result == 0) {
                result = compareStringsIgnoreCase(left.fullName, right.fullName);
            }
        }

        return result;
    }

    /**
     * Null sorts first. A case-insensitive tie falls back to case-sensitive order, so only
     * identical strings compare equal.
     */
    private static int compareStringsIgnoreCase(String left, String right) {
        if (left == null) {
            return right == null ? 0 : -1;
        } else if (right == null) {
            return 1;
        } else {
            int result = left.compareToIgnoreCase(right);
            if (result != 0) {
                return result;
            } else {
                return left.compareTo(right);
            }
        }
    }


    /**
     * The cache file is named from the safe form of the source path and returned as soon as it
     * exists, whatever width was asked for. Otherwise a thumbnail is fetched, scaled to width and
     * stored as JPEG. null means no usable bitmap.
     */
    public static String getThumbnailPath(Context context, String filepath, int width, boolean embeddedOnly) {
        if (context == null || filepath == null) {
            return null;
        }

        final String cachePath = StoragePaths.getCachePath(context);
        File cacheFile = new File(cachePath, FileUtils.toSafeFileName(filepath));
        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        }

        Bitmap bitmap = MediaTitleHelper.getThumbnail(context, filepath, width, embeddedOnly);
        if (!DimenUtils.isValidBitmap(bitmap)) {
            return null;
        }

        Bitmap resized = null;
        try {
            // A very large image can run out of memory while scaling; the unscaled bitmap is used
            // then.
            resized = DimenUtils.resizeBitmap(bitmap, width);
        } catch (OutOfMemoryError ignored) {
            // We may fail to resize bitmap when image is too large
        }

        // The original is recycled only when scaling produced a different valid bitmap, so the
        // bitmap being kept is not released.
        if (DimenUtils.isValidBitmap(resized) && resized != bitmap) {
            bitmap.recycle();
            bitmap = resized;
        }


        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(cacheFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);

            // Quality 70 on a 0 to 100 scale; ThumbnailSource reports this JPEG format as its MIME
            // type.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
            return cacheFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Only the file is used after this point, so the bitmap is released once the
                // stream has been opened.
                bitmap.recycle();
            }
        }

        return null;
    }

    /**
     * Unless embeddedOnly is set, the MediaStore video thumbnail is tried first, the micro kind
     * for widths up to 96 and the mini kind otherwise. If that finds nothing usable, extractFrame
     * decodes from the file itself.
     */
    public static Bitmap getThumbnail(Context context, String filepath, int width, boolean embeddedOnly) {
        Bitmap bitmap = null;
        if (!embeddedOnly) {
            Long key = findVideoIdByPath(context, filepath);
            if (key != null) {
                if (width <= 96) {
                    bitmap = getVideoThumbnail(context, key, MediaStore.Video.Thumbnails.MICRO_KIND);
                } else {
                    bitmap = getVideoThumbnail(context, key, MediaStore.Video.Thumbnails.MINI_KIND);
                }
            }

            if (DimenUtils.isValidBitmap(bitmap)) {
                return bitmap;
            }
        }

        return MediaTitleHelper.extractFrame(filepath, embeddedOnly);
    }


    /**
     * embeddedOnly decodes the embedded picture, such as audio cover art; otherwise a frame is
     * taken at the retriever's default time. Errors, including out-of-memory, give null, and the
     * retriever is released in every case.
     */
    private static Bitmap extractFrame(String filepath, boolean embeddedOnly) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(filepath);
            if (!embeddedOnly) {
                bitmap = retriever.getFrameAtTime();
            } else {
                byte[] bytes = retriever.getEmbeddedPicture();
                if (bytes != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        try {
            retriever.release();
        } catch (Exception e) {
            // Ignore errors
        }

        return bitmap;
    }

    /**
     * Returns the _id of the first video row whose _data matches the path, or null; the cursor is
     * closed in the finally block.
     */
    private static Long findVideoIdByPath(Context context, String filepath) {
        final ContentResolver resolver = context.getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                    "_id"
                },
                "_data LIKE ?",
                new String[]{filepath},
                null);
            if (cursor != null && cursor.moveToFirst())
                return cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            CursorUtils.closeQuietly(cursor);
        }

        return null;
    }

    /**
     * Any exception or out-of-memory error yields null, so the caller moves on to its fallback.
     */
    private static Bitmap getVideoThumbnail(final Context context, long id, int kind) {
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Video.Thumbnails.getThumbnail(
                context.getContentResolver(), id, kind, new BitmapFactory.Options());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Serves a thumbnail to StreamProxy, creating it on first request at 96 px and reusing the
     * stored path afterwards.
     */
    public static class ThumbnailSource implements StreamProxy.ContentSource {
        private boolean embeddedOnly;
        private String sourcePath;
        private String cachedPath;

        public ThumbnailSource(String filepath, boolean embeddedOnly) {
            this.sourcePath = filepath;
            this.embeddedOnly = embeddedOnly;
        }

        @Override
        public String getImagePath() {
            if (cachedPath == null) {
                // Double-checked so that concurrent requests create the thumbnail only once per
                // source.
                synchronized (this) {
                    if (cachedPath == null) {
                        this.cachedPath = MediaTitleHelper.getThumbnailPath(MyApplication.getAppContext(), sourcePath, 96, embeddedOnly);
                        // An empty string records that no thumbnail could be made, so later
                        // requests do not retry the costly work.
                        if (cachedPath == null) {
                            cachedPath = "";
                        }
                    }
                }
            }

            return this.cachedPath;
        }

        @Override
        public String getMimeType() {
            return "image/jpeg";
        }
    }

    public MediaTitleHelper() {
    }

    /**
     * True when any non-null device has a non-empty service list that is not a lone Chromecast
     * service matching isSingleChromecastService; null, empty or no qualifying device gives false.
     */
    public static boolean hasCastableDevice(Collection<ConnectableDevice> devices) {
        if (devices != null && !devices.isEmpty()) {
            Iterator iterator = devices.iterator();

            while(true) {
                ConnectableDevice device;
                do {
                    if (!iterator.hasNext()) {
                        return false;
                    }

                    device = (ConnectableDevice)iterator.next();
                } while(device == null);

                Collection<DeviceService> services = device.getServices();
                if (services != null && !services.isEmpty() && !isSingleChromecastService(services)) {
                    return true;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * True only for exactly one service named "Chromecast" whose description holds a CastDevice
     * for which h() returns false.
     */
    private static boolean isSingleChromecastService(Collection<DeviceService> services) {
        if (services.size() == 1) {
            DeviceService deviceService = services.iterator().next();
            if ("Chromecast".equals(deviceService.getServiceName())) {
                ServiceDescription description = deviceService.getServiceDescription();
                return description != null && description.getDevice() instanceof CastDevice && !((CastDevice)description.getDevice()).h();
            }
        }

        return false;
    }

    /**
     * Holds an item with its parsed title pieces so sortByName parses each title once instead of
     * on every comparison. compareTo casts its argument, so only SortKeys may be compared.
     */
    private static class SortKey implements Comparable {
        private MediaItem item;
        private String fullName;
        private String extension;
        private List<Object> nameParts;

        private SortKey(MediaItem item) {
            this.item = item;
        }

        public int compareWith(SortKey other) {
            return MediaTitleHelper.compareSortKeys(this, other);
        }

        @Override
        public int compareTo(Object other) {
            return this.compareWith((SortKey)other);
        }
    }
}
