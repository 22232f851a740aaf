package com.renrator.cast.xcast;

/**
 * Switches the layout of the video list between its three styles.
 */
public interface ListPresenter {

    void setLayoutStyle(LayoutStyle style);

    /**
     * Any style without its own case in ListPresenterImpl gets the photo layout.
     */
    enum LayoutStyle {
        TYPE_PHOTO_LIST,
        TYPE_GRID,
        TYPE_TEXT_LIST
    }
}
