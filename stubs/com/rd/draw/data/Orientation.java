// Stand-in for the PageIndicatorView library: the direction its dots are laid out in.
package com.rd.draw.data;

/**
 * Layout direction of the indicator's dots.
 */
public enum Orientation {
    /**
     * The library also has VERTICAL; only HORIZONTAL is declared here.
     */
    HORIZONTAL
}
