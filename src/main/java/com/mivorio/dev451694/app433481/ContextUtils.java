package com.mivorio.dev451694.app433481;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.mivorio.dev451694.app433481.databinding.ItemRowBinding;

public final class ContextUtils {

    private ContextUtils() {
    }

    /**
     * Returns the color faded by the theme's disabledAlpha, as secondary text is.
     */
    public static int secondaryColor(Context context, int color) {
        TypedArray attributes = context.obtainStyledAttributes(new int[] {android.R.attr.disabledAlpha});
        float alpha = attributes.getFloat(0, 0.5f);
        attributes.recycle();
        return (Math.round(Color.alpha(color) * alpha) << 24) | (color & 0x00FFFFFF);
    }

    /**
     * Returns a copy of the card row's background for root, or null when the card has none.
     */
    public static Drawable cardBackground(View root, ItemRowBinding cardBinding) {
        Drawable background = cardBinding.getRoot().getBackground();
        return background == null ? null : background.getConstantState().newDrawable(root.getResources());
    }

    /**
     * Loads the default background, a drawable or color resource, in root's context.
     */
    public static Drawable fallbackBackground(View root, int defaultBackground) {
        return defaultBackground == 0 ? null : ContextCompat.getDrawable(root.getContext(), defaultBackground);
    }
}
