/*
 * Searches the video or audio library by keyword. Each public method delegates to a private search
 * that loads every item of that kind through MediaTitleHelper and keeps those whose file path
 * contains the keyword, ignoring case. Callbacks come as onStart, then one onResult per match,
 * then onResults with the whole matched list. An empty keyword skips loading and reports null
 * results straight away on the calling thread. Results that arrive after loading are posted
 * through TaskExecutor.runOnMain instead of being called directly.
 */
package unnamed;

import android.text.TextUtils;

import java.util.ArrayList;

public class MediaSearch {
  public static void searchVideos(String keyWord, final SearchProvider.SearchCallback<MediaItem> callback) {
    searchVideoLibrary(keyWord, callback);
  }

  public static void searchAudios(String keyWord, final SearchProvider.SearchCallback<MediaItem> callback) {
    searchAudioLibrary(keyWord, callback);
  }

  /**
   * A null or empty keyword ends here with onResults(null) and no onStart. After onStart, a null
   * or empty load result also ends with onResults(null).
   */
  private static void searchVideoLibrary(final String keyWord, final SearchProvider.SearchCallback<MediaItem> callback) {
    if (TextUtils.isEmpty(keyWord)) {
      if (callback != null) {
        callback.onResults(null);
      }
      return;
    }

    if (callback != null) {
      callback.onStart();
    }

    MediaTitleHelper.loadVideos(new ListCallback() {
      @Override
      public void onListLoaded(ArrayList<MediaItem> result) {
        if (result == null || result.isEmpty()) {
          TaskExecutor.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onResults(null);
              }
            }
          });
          return;
        }

        filterItems(result, keyWord, callback);
      }
    });
  }

  /**
   * Matching is a case-insensitive substring test on the file path: keyword "Cat" matches
   * "/sdcard/Movies/cat_video.mp4". With zero matches, onResults receives an empty list rather
   * than null, unlike the empty-load path.
   */
  private static void filterItems(ArrayList<MediaItem> result, final String keyWord, final SearchProvider.SearchCallback<MediaItem> callback) {
    final ArrayList<MediaItem> filtered = new ArrayList<>();
    for (int index = 0; index < result.size(); index++) {
      final MediaItem item = result.get(index);
      if (item.getFilePath().toLowerCase().contains(keyWord.toLowerCase())) {
        filtered.add(item);
        TaskExecutor.getInstance().runOnMain(new Runnable() {
          @Override
          public void run() {
            if (callback != null) {
              callback.onResult(item);
            }
          }
        });
      }
    }

    // The final list is posted after every per-item onResult post.
    TaskExecutor.getInstance().runOnMain(new Runnable() {
      @Override
      public void run() {
        if (callback != null) {
          callback.onResults(filtered);
        }
      }
    });
  }

  /**
   * Same flow as searchVideoLibrary, except that it loads audio items.
   */
  private static void searchAudioLibrary(final String keyWord, final SearchProvider.SearchCallback callback) {
    if (TextUtils.isEmpty(keyWord)) {
      if (callback != null) {
        callback.onResults(null);
      }
      return;
    }

    if (callback != null) {
      callback.onStart();
    }

    MediaTitleHelper.loadAudios(new ListCallback() {
      @Override
      public void onListLoaded(ArrayList<MediaItem> result) {
        if (result == null || result.isEmpty()) {
          TaskExecutor.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
              if (callback != null) {
                callback.onResults(null);
              }
            }
          });
          return;
        }

        filterItems(result, keyWord, callback);
      }
    });
  }
}
