package com.renrator.cast.xcast;

import java.util.ArrayList;

import unnamed.ClickableListAdapter;
import unnamed.MediaItem;
import unnamed.TextListAdapter;
import unnamed.VideoGridAdapter;
import unnamed.VideoListFragment;
import unnamed.VideoPhotoAdapter;

/**
 * Gives the video list a new adapter for the chosen layout style, over the same items.
 */
public class ListPresenterImpl implements ListPresenter {
    private VideoListFragment view;
    /**
     * The same list reference is handed to every adapter created here.
     */
    private ArrayList<MediaItem> items;

    public ListPresenterImpl(VideoListFragment view, ArrayList<MediaItem> items) {
        this.view = view;
        this.items = items;
    }

    /**
     * The new adapter gets the header ad again through refreshAdView, which also rebuilds the
     * layout manager for the style.
     */
    @Override
    public void setLayoutStyle(LayoutStyle style) {
        ClickableListAdapter<MediaItem> adapter;
        switch (style) {
            case TYPE_GRID:
                adapter = new VideoGridAdapter(view);
                break;
            case TYPE_TEXT_LIST:
                adapter = new TextListAdapter(view);
                break;
            // TYPE_PHOTO_LIST ends up here.
            default:
                adapter = new VideoPhotoAdapter(view);
                break;
        }
        adapter.setItems(items);
        // refreshAdView runs after setAdapter so it acts on the new adapter and not on the one
        // just replaced.
        view.setAdapter(adapter);
        view.refreshAdView();
    }
}
