// Stand-in for the PageIndicatorView library: whether the dots follow the pager while it is
// dragged; the stand-in only moves on a selected page.
package com.rd.draw.data;

/**
 * How the indicator reacts to pager scrolling.
 */
public enum InteractivityMode {
    Off
}
