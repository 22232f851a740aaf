package unnamed;

import android.content.Context;

import com.renrator.cast.xcast.R;

/**
 * Searches by keyword through MediaSearch.searchAudios, which scans audio items. One adapter is
 * created lazily and reused.
 */
public class MusicSearchProvider implements SearchProvider<MediaItem>{
  private ClickableListAdapter<MediaItem> adapter;

  @Override
  public void search(String keyWord, SearchCallback callback) {
    MediaSearch.searchAudios(keyWord, callback);
  }

  @Override
  public ClickableListAdapter<MediaItem> createAdapter(Context context) {
    if (adapter == null) {
      adapter = new MusicSearchAdapter(context);
    }
    return adapter;
  }

  @Override
  public int getTitleResId() {
    return R.string.search_music;
  }
}
