/*
 * Holds one guide page's data: its step number, HTML tip text and image file path.
 */
package com.cylalor.permissionguide.widget.viewpager;

public class GuideStep {
    int step;
    String tip;
    String imagePath;

    public GuideStep(int step, String tip, String imagePath) {
        this.step = step;
        this.tip = tip;
        this.imagePath = imagePath;
    }
}
