package com.mivorio.dev451694.app433481;

import android.content.res.ColorStateList;
import android.graphics.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * Returns the color fully opaque.
     */
    public static int normalize(int color) {
        return color | 0xFF000000;
    }

    /**
     * A color is dark when its luminance is under one half.
     */
    public static boolean isDark(int color) {
        return android.support.v4.graphics.ColorUtils.calculateLuminance(color) < 0.5;
    }

    /**
     * Returns a list that shows the disabled color when disabled and the color otherwise.
     */
    public static ColorStateList stateList(int color, int disabledColor) {
        return new ColorStateList(
                new int[][] {new int[] {-android.R.attr.state_enabled}, new int[0]},
                new int[] {disabledColor, color});
    }
}
