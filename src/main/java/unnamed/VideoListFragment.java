/*
 * Shows a list of video items as a screen hosted in MainActivity, in one of three layouts (photo
 * list, grid, text list). The layouts are cycled from the menu and remembered in DefaultPrefs.
 * When ads are shown, a header ad view takes adapter position 0, which shifts item clicks by one
 * and makes the first grid cell span all three columns. Tapping an item casts it at once if a
 * device is connected; otherwise it is held as pendingItem and handed to MainActivity, and
 * onDeviceConnected opens it later. File deletes go through FragmentFileDeleter, whose callbacks
 * update the list, while delete events from TextHolder remove items by id.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.renrator.cast.core.device.ConnectableDevice;
import com.renrator.cast.xcast.ControlActivity;
import com.renrator.cast.xcast.ListPresenter;
import com.renrator.cast.xcast.ListPresenterImpl;
import com.renrator.cast.xcast.MainActivity;
import com.renrator.cast.xcast.MyApplication;
import com.renrator.cast.xcast.R;
import org.greenrobot.eventbus.Subscribe;
import com.renrator.cast.xcast.SearchActivity;
import com.renrator.cast.xcast.SettingActivity;
import com.renrator.cast.xcast.WebActivity;
import com.renrator.cast.xcast.ad.AdCallback;
import com.renrator.cast.xcast.ad.ListAdFactory;
import com.renrator.cast.xcast.ad.VideoFolderAd;
import com.renrator.cast.xcast.ad.VideoFolderAdManager;
import com.renrator.cast.xcast.player.MediaPlayerManager;
import com.mopub.common.util.Views;

import java.io.File;
import java.util.ArrayList;

public class VideoListFragment extends BaseListFragment<MediaItem>
    implements DeviceConnectionListener, FragmentFileDeleter.DeleteCallback,
    MainActivity.RefreshListener, AdCallback<VideoFolderAd> {
  private String title;
  private ClickableListAdapter<MediaItem> adapter;
  /**
   * Index shared by layoutIcons, layoutToasts and layoutStyles, so these arrays must keep the same
   * length and order. onCreate and toggleLayoutMode keep it within 0..2.
   */
  private int layoutIndex;
  private ListPresenter listPresenter;
  private int[] layoutIcons = {
      R.drawable.ic_photolist,
      R.drawable.ic_grid,
      R.drawable.ic_textlist};

  private int[] layoutToasts = {
      R.string.layout_style_list_toast,
      R.string.layout_style_grid_toast,
      R.string.layout_style_title_toast};

  private ListPresenter.LayoutStyle[] layoutStyles = {
      ListPresenter.LayoutStyle.TYPE_PHOTO_LIST,
      ListPresenter.LayoutStyle.TYPE_GRID,
      ListPresenter.LayoutStyle.TYPE_TEXT_LIST
  };

  /**
   * Items passed in through setItems before the view exists; they are applied in onViewCreated and
   * given to the presenter.
   */
  private ArrayList<MediaItem> items;
  /**
   * Current header ad view, or null when there is no header. Whether it is null decides the click
   * offset and the grid decoration.
   */
  private View adView;
  /**
   * Item chosen while no device was connected; it is opened once onDeviceConnected sees a
   * connection.
   */
  private MediaItem pendingItem;
  private FragmentFileDeleter deleteHelper;

  public void setTitle(String title) {
    this.title = title;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    FragmentActivity activity = getActivity();
    // Listens for device events while attached; onDetach removes the same registration.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).addDeviceListener(this);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    FragmentActivity activity = getActivity();
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).removeDeviceListener(this);
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    // A stored value outside 0..2, such as 5 or -1, is reset to 0, so the layout arrays are never
    // indexed out of range.
    layoutIndex = DefaultPrefs.loadInt("LayoutModeIndex", 0);
    if (layoutIndex < 0 || layoutIndex >= layoutStyles.length) {
      layoutIndex = 0;
    }
    deleteHelper = new FragmentFileDeleter(this, this);
  }

  /**
   * Runs only when ads should show. It subscribes for later ad loads and takes a ready ad if the
   * manager has one, otherwise inflating the ad layout from ListAdFactory. The taken ad is
   * released after its view has been attached.
   */
  private void loadAd() {
    if (PurchaseChecker.shouldShowAds()) {
      VideoFolderAdManager.getInstance().addListener(this);

      VideoFolderAd ad = VideoFolderAdManager.getInstance().takeAd();
      adView = ad == null? null : ad.getView();
      if (adView == null) {
        adView = ListAdFactory.createView(MyApplication.getAppContext(), R.layout.video_folder_list_ad);
      }

      setAdView(adView);

      VideoFolderAdManager.getInstance().releaseAd(ad);
    }
  }

  /**
   * Does nothing until an adapter exists. The view is detached from any old parent before it
   * becomes the header, because a view can have only one parent. The layout is then reset so the
   * grid span rule matches whether a header is present.
   */
  private void setAdView(View adView) {
    if (adapter != null){
      Views.removeFromParent(adView);
      ((HeaderAdapter) adapter).setHeaderView(adView);
      resetLayout();
      RecyclerView.LayoutManager layoutManager = createLayoutManager();
      if (layoutManager instanceof GridLayoutManager && adView != null) {
        // The header ad spans the whole grid row.
        ((GridLayoutManager) layoutManager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
          @Override
          public int getSpanSize(int position) {
            // Position 0 is the header and spans all 3 grid columns; with a header, positions 1 to
            // 3 fill the second row.
            if (position == 0) {
              return 3;
            }
            return 1;
          }
        });

        applyLayoutManager(layoutManager);
      } else {
        // A linear layout, or a grid without a header, needs no span lookup, so only a redraw is
        // requested.
        adapter.notifyDataSetChanged();
      }
    }
  }

  public void refreshAdView() {
    setAdView(adView);
  }

  /**
   * Keeps a local reference so the header and item lookups here use the same adapter the base
   * class shows.
   */
  @Override
  public void setAdapter(ClickableListAdapter<MediaItem> adapter) {
    super.setAdapter(adapter);
    this.adapter = adapter;
  }

  @Override
  public void onResume() {
    super.onResume();
    FragmentActivity activity = getActivity();
    // Refresh callbacks are wanted only while resumed; onPause removes the same registration.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).addRefreshListener(this);
    }

    // A fresh ad is requested on every resume; once loaded it reaches onLoaded if loadAd has
    // subscribed this fragment.
    if (PurchaseChecker.shouldShowAds()) {
      VideoFolderAdManager.getInstance().loadAd();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    FragmentActivity activity = getActivity();
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).removeRefreshListener(this);
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    Analytics.trackScreen("VideoList");
  }

  @Override
  public void onPrepareOptionsMenu(Menu menu) {
    super.onPrepareOptionsMenu(menu);
    MenuItem cast = menu.findItem(R.id.cast);
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof MainActivity) {
      // The cast icon is updated from MediaPlayerManager's connection state each time the menu is
      // prepared.
      if (MediaPlayerManager.getInstance().isConnected()) {
        cast.setIcon(R.drawable.ic_cast_connected);
      } else {
        cast.setIcon(R.drawable.ic_cast);
      }
    }

    // The layout button shows the icon for the current layout index.
    updateLayoutIcon(menu.findItem(R.id.grid));
  }

  private void updateLayoutIcon(MenuItem item) {
    if (item == null) {
      return;
    }

    item.setIcon(layoutIcons[layoutIndex]);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    // Clearing first removes any items already in the menu, so only this fragment's menu is shown.
    menu.clear();
    inflater.inflate(R.menu.video_list, menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home acts as back only while the fragment is active; anything thrown by the back press is
    // caught and printed.
    if (item.getItemId() == android.R.id.home) {
      if (isActive()) {
        try {
          getActivity().onBackPressed();
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    } else if (item.getItemId() == R.id.grid) {
      toggleLayoutMode();
    } else if (item.getItemId() == R.id.setting) {
      startActivity(new Intent(getActivity(), SettingActivity.class));
    } else if (item.getItemId() == R.id.faq) {
      startActivity(new Intent(getActivity(), WebActivity.class));
    } else if (item.getItemId() == R.id.search) {
      SearchActivity.launch(getActivity(), 0);
    }

    // Every item is reported as handled, including ids not matched above.
    return true;
  }

  /**
   * Cycles 0, 1, 2, 0 (photo list, grid, text list). Invalidating the menu makes
   * onPrepareOptionsMenu show the new icon. The presenter switches style only after resetLayout.
   * The index is saved so onCreate restores it.
   */
  private void toggleLayoutMode() {
    ++layoutIndex;
    if (layoutIndex > layoutIcons.length - 1) {
      layoutIndex = 0;
    }

    getActivity().invalidateOptionsMenu();
    ToastUtils.show(layoutToasts[layoutIndex]);
    if (listPresenter != null) {
      resetLayout();
      listPresenter.setLayoutStyle(layoutStyles[layoutIndex]);
    }
    DefaultPrefs.saveInt("LayoutModeIndex", layoutIndex);
  }

  public View getAdView() {
    return adView;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    // Items are pushed into the adapter before the base class sets up the view, and only while the
    // fragment is added, visible and not being removed.
    if (isAdded() && !isRemoving() && isVisible() && items != null) {
      getAdapter().setItems(items);
    }

    super.onViewCreated(view, savedInstanceState);

    // Registers for delete events delivered to onReceiveDelete; onDestroyView unregisters.
    TextHolder.getSharedInstance().register(this);

    // A new presenter is made for each view; items is still null here if setItems was never
    // called.
    listPresenter = new ListPresenterImpl(this, items);

    if (isActive()) {
      ((MainActivity) getActivity()).setDrawerEnabled(true);
      ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
      if (title != null) {
        supportActionBar.setTitle(title);
      }
      supportActionBar.setDisplayHomeAsUpEnabled(true);
      supportActionBar.setHomeAsUpIndicator(R.drawable.ic_back);
    }

    // setAdView does nothing while adapter is still null, so the header is attached only once an
    // adapter exists.
    loadAd();
  }

  public void setItems(ArrayList<MediaItem> items) {
    this.items = items;
  }

  @Override
  protected ClickableListAdapter<MediaItem> getAdapter() {
    // Created lazily for the layout in effect at the first call, then reused.
    if (adapter == null) {
      switch (layoutStyles[layoutIndex]) {
        case TYPE_PHOTO_LIST:
          adapter = new VideoPhotoAdapter(this);
          break;
        case TYPE_GRID:
          adapter = new VideoGridAdapter(this);
          break;
        case TYPE_TEXT_LIST:
          adapter = new TextListAdapter(this);
          break;
      }
    }

    return adapter;
  }

  @Override
  public void onItemClick(View view, int position) {
    // Clicks after the activity is gone are ignored.
    if (getActivity() == null) {
      return;
    }

    // The header ad takes position 0 when present.
    MediaItem item = adapter.getItem(adView != null ? position - 1 : position);
    openItem(item);

    Analytics.trackEvent("Video");
  }

  /**
   * When connected, the whole current list becomes the playlist and the item opens in
   * ControlActivity. Otherwise the item is remembered and passed to MainActivity, and
   * onDeviceConnected opens it later.
   */
  public void openItem(MediaItem item) {
    if (MediaPlayerManager.getInstance().isConnected()) {
      PlaylistQueue.getInstance().clearItems();
      PlaylistQueue.getInstance().addAll(adapter.getItems());
      startActivity(
          new Intent(getActivity(), ControlActivity.class).putExtra("data", item));
    } else {
      pendingItem = item;

      FragmentActivity activity = getActivity();
      if (activity instanceof MainActivity) {
        ((MainActivity) activity).addMediaItem(pendingItem);
      }
    }
  }

  @Override
  protected RecyclerView.LayoutManager createLayoutManager() {
    // Photo and text lists use a vertical list; the grid uses 3 columns, which matches the header
    // span of 3 in setAdView.
    switch (layoutStyles[layoutIndex]) {
      case TYPE_PHOTO_LIST:
      case TYPE_TEXT_LIST:
        return new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
      case TYPE_GRID:
        return new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
    }

    // Reached only for a style not listed above, and falls back to the grid.
    return new GridLayoutManager(getActivity(), 3, GridLayoutManager.VERTICAL, false);
  }

  @Override
  protected RecyclerView.ItemDecoration createItemDecoration() {
    if (layoutStyles[layoutIndex] == ListPresenter.LayoutStyle.TYPE_GRID) {
      // Grid only: the gap between cells is half the outer padding, so if dpToPx gives 16 px,
      // cells are 8 px apart. The last argument tells the decoration whether a header is present.
      int padding = DisplayUtils.dpToPx(getActivity(), 8.0F);
      int space = padding / 2;
      return new GridItemDecoration(space, padding, padding, padding, padding, adView != null);
    }

    return null;
  }

  @Override
  public void onLoaded(VideoFolderAd ad) {
    // Ads that arrive after the fragment stops being active are ignored; a null ad clears the
    // header.
    if (!isActive()) {
      return;
    }

    adView = ad == null? null: ad.getView();
    setAdView(adView);
    VideoFolderAdManager.getInstance().releaseAd(ad);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops ad callbacks, detaches the header from the destroyed list, clears the delete helper
    // and unregisters from TextHolder.
    VideoFolderAdManager.getInstance().removeListener(this);
    Views.removeFromParent(adView);
    if (deleteHelper != null) {
      deleteHelper.clear();
    }

    TextHolder.getSharedInstance().unregister(this);
  }

  @Subscribe public void onReceiveDelete(TextHolder.TextSlot slot) {
    if (slot == null) {
      return;
    }

    // Removes only the first item whose id equals the slot's text, then stops, so later duplicates
    // stay in the list.
    ArrayList<MediaItem> items = adapter.getItems();
    for (int i = 0; i < items.size(); i++) {
      if (items.get(i).getId().equals(slot.text)) {
        items.remove(i);
        adapter.notifyDataSetChanged();
        break;
      }
    }
  }

  @Override
  public void refresh() {
    // Refreshing drops the header ad, so after this clicks map straight to adapter positions.
    adView = null;
    setAdView(null);
  }

  /**
   * Asks for confirmation before deleting; the results come back through the DeleteCallback
   * methods below.
   */
  public void confirmDelete(final File file) {
    if (!isActive()) {
      return;
    }

    new AlertDialog.Builder(getActivity())
        .setMessage(R.string.delete_msg)
        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            if (deleteHelper != null) {
              deleteHelper.deleteFile(file);
            }
          }
        })
        .setNegativeButton(R.string.cancel, null)
        .show();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request code 23 is passed on to the delete helper.
    if (requestCode == 23) {
      deleteHelper.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onDeleted(File target) {
    // Removes the list item whose path matches the deleted file, asks the media scanner to rescan
    // that path, clears MediaTitleHelper's video cache and hides the loading indicator shown by
    // onStarted.
    ArrayList<MediaItem> items = adapter.getItems();
    if (items != null) {
      MediaItem mediaItem = null;
      for (MediaItem item : items) {
        if (target.getAbsolutePath().equals(item.getFilePath())) {
          mediaItem = item;
          break;
        }
      }

      if (mediaItem != null) {
        items.remove(mediaItem);
      }

      adapter.notifyDataSetChanged();
    }

    Toast.makeText(getActivity(), getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
    MediaScannerConnection.scanFile(getActivity(),
        new String[]{target.getAbsolutePath()},
        null, null);

    MediaTitleHelper.clearVideoCache();
    hideLoading();
  }

  @Override
  public void onDeleteFailed(File target) {
    Toast.makeText(getActivity(), getString(R.string.delete_fail), Toast.LENGTH_SHORT).show();
    hideLoading();
  }

  @Override
  public void onPermissionNeeded() {
    hideLoading();
  }

  @Override
  public void onStarted() {
    showLoading();
  }

  @Override
  public void onDeviceConnected(ConnectableDevice device) {
    // A held item opens only if the player reports a connection; it is then cleared so later
    // connections don't reopen it.
    if (pendingItem != null && MediaPlayerManager.getInstance().isConnected()) {
      PlaylistQueue.getInstance().clearItems();
      PlaylistQueue.getInstance().addAll(adapter.getItems());
      Intent control = new Intent(getActivity(), ControlActivity.class).putExtra("data", pendingItem);
      startActivity(control);
      pendingItem = null;
    }
  }

  @Override
  public void onDeviceDisconnected(ConnectableDevice device) {

  }
}
