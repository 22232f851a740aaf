/*
 * Mutable state for a page indicator: item count, the selected, selecting and previously selected
 * positions, colours, sizes, stroke, coordinates, animation settings, orientation and
 * interactivity mode. Most members are plain getter and setter pairs with no validation or side
 * effects. The three enum getters differ: when their field is null they store and return a
 * default, so later reads see that same value until a setter changes it.
 */
package com.rd.draw.data;

import unnamed.AnimationType;

public class Indicator {

    /**
     * Starts with three items and position 0 selected; setCount never adjusts or clamps any of the
     * position fields.
     */
    private int count                   = 3;
    private int selectedPosition        = 0;
    /**
     * Tracked separately from selectedPosition and changed only through its own setter.
     */
    private int selectingPosition       = 0;
    private int lastSelectedPosition    = 0;
    /**
     * Starts at -1, unlike the other positions, which lies outside any index from 0 upward until
     * setLastPosition stores one.
     */
    private int lastPosition            = -1;

    /**
     * Colours, sizes and stroke values start at 0 until set; no units or ranges are checked here.
     */
    private int selectedColor;
    private int unselectedColor;
    private int radius;
    private int padding;
    private int stroke;
    private int strokeWidth;

    /**
     * Defaults to 0.0f, so it holds no scaling value until setScaleFactor is called.
     */
    private float scaleFactor;
    private int coordinateX;
    private int coordinateY;

    private boolean interactive;
    private boolean autoVisible;
    private boolean fadeEnabled;
    /**
     * Held as a long and accepted as given, including zero or negative values.
     */
    private long animationDuration;

    private int frameCount;

    private int iconSize;

    private int iconRadius;

    /**
     * These three start null; their getters fill in HORIZONTAL, NONE and Off on first read.
     */
    private Orientation orientation;
    private AnimationType  animationType;
    private InteractivityMode interactivityMode;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public int getSelectingPosition() {
        return selectingPosition;
    }

    public void setSelectingPosition(int position) {
        selectingPosition = position;
    }

    public int getLastSelectedPosition() {
        return lastSelectedPosition;
    }

    public void setLastSelectedPosition(int position) {
        lastSelectedPosition = position;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public int getUnselectedColor() {
        return unselectedColor;
    }

    public void setUnselectedColor(int color) {
        unselectedColor = color;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    public int getStroke() {
        return stroke;
    }

    public void setStroke(int stroke) {
        this.stroke = stroke;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int getCoordinateX() {
        return coordinateX;
    }

    public void setCoordinateX(int x) {
        coordinateX = x;
    }

    public int getCoordinateY() {
        return coordinateY;
    }

    public void setCoordinateY(int y) {
        coordinateY = y;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean isInteractive) {
        interactive = isInteractive;
    }

    public boolean isAutoVisible() {
        return autoVisible;
    }

    public void setAutoVisible(boolean autoVisibility) {
        autoVisible = autoVisibility;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    public void setFadeEnabled(boolean fadeEnabled) {
        this.fadeEnabled = fadeEnabled;
    }

    public long getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(long duration) {
        animationDuration = duration;
    }

    public int getFrameCount() {
        return frameCount;
    }

    public void setFrameCount(int count) {
        frameCount = count;
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getIconRadius() {
        return iconRadius;
    }

    public void setIconRadius(int iconRadius) {
        this.iconRadius = iconRadius;
    }

    public int getCount() {
        return count;
    }

    /**
     * Accepts any value, including zero or negative, and leaves positions unchanged even if they
     * now exceed the count.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public Orientation getOrientation() {
        // Writing the default back means later reads return the stored HORIZONTAL instead of
        // checking again.
        if(orientation == null)
            orientation = Orientation.HORIZONTAL;
        return orientation;
    }

    /**
     * Passing null makes the next getOrientation call store and return HORIZONTAL again.
     */
    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public AnimationType getAnimationType() {
        // Same lazy default as getOrientation: a null field becomes NONE and stays so.
        if(animationType == null)
            animationType = AnimationType.NONE;
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    /**
     * A null field, either never set or cleared with setInteractivityMode(null), is replaced by
     * Off on read.
     */
    public InteractivityMode getInteractivityMode() {
        if(interactivityMode == null)
            interactivityMode = InteractivityMode.Off;
        return interactivityMode;
    }

    public void setInteractivityMode(InteractivityMode interactivityMode) {
        this.interactivityMode = interactivityMode;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    /**
     * Stored as given, so -1 or any out-of-range index is kept.
     */
    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }
}
