/*
 * Builds a fixed two-colour linear gradient that screens set as their container background; each
 * screen creates its own instance.
 */
package com.galterel.heating.ui.helper;

import android.graphics.drawable.GradientDrawable;

/**
 * The full-screen background of the app's screens: a vertical gradient from light to a pale blue.
 */
public class BackgroundGradientDrawable extends GradientDrawable {

    private static final int TOP_COLOR = 0xFFFFFFFF;
    private static final int BOTTOM_COLOR = 0xFFD6E4F0;

    public BackgroundGradientDrawable() {
        super(Orientation.TOP_BOTTOM, new int[] { TOP_COLOR, BOTTOM_COLOR });
    }
}
