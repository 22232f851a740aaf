/*
 * Supplies the video search category: search passes keyword matching to MediaSearch, and
 * getTitleResId names the category with the video search string.
 */
package unnamed;

import android.content.Context;

import com.renrator.cast.xcast.R;

/**
 * Searches videos through MediaSearch.searchVideos. One adapter is created lazily and reused.
 */
public class VideoSearchProvider implements SearchProvider<MediaItem> {
  private ClickableListAdapter<MediaItem> adapter;

  @Override
  public void search(String keyWord, SearchCallback callback) {
    MediaSearch.searchVideos(keyWord, callback);
  }

  @Override
  public ClickableListAdapter<MediaItem> createAdapter(Context context) {
    // The first adapter is kept, so a later call with a different context still returns the
    // adapter built with the first one.
    if (adapter == null) {
      adapter = new VideoSearchAdapter(context);
    }
    return adapter;
  }

  @Override
  public int getTitleResId() {
    return R.string.search_video;
  }
}
