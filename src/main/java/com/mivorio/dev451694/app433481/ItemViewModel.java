package com.mivorio.dev451694.app433481;

import android.content.res.ColorStateList;
import android.databinding.BaseObservable;
import android.graphics.Color;
import android.support.v4.widget.ImageViewCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * What a row shows and where its clicks go. Its setters fire the property ids ItemRowBinding reads:
 * 50 for the text and 17 for the background color. Whoever changes a public field fires its id
 * with notifyPropertyChanged: 3 for colorScheme, 44 for displayMode and 18 for tintColor.
 */
public class ItemViewModel extends BaseObservable {

    public interface OnItemClickListener {
        void onItemClick(View view, Song item);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick();
    }

    public interface ColorScheme {
        ColorValue colorAt(int index);
    }

    public OnItemClickListener itemClickListener;

    public OnItemLongClickListener itemLongClickListener;

    /**
     * Color 1 of the scheme is the icon's background.
     */
    public ColorScheme colorScheme;

    /**
     * Modes 2 to 4 draw the icon in its style, the others in its own colors.
     */
    public int displayMode;

    public int tintColor;

    /**
     * A drawable or color resource for rows with neither a background color nor a card, or 0 for
     * none.
     */
    public int defaultBackground;

    private CharSequence text;

    private ColorValue backgroundColor;

    private TextBuilder.TextStyle iconStyle;

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
        notifyPropertyChanged(50);
    }

    public ColorValue getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(ColorValue backgroundColor) {
        this.backgroundColor = backgroundColor;
        notifyPropertyChanged(17);
    }

    /**
     * Starts a fresh icon style, since a binding writes its mode and color into the one it gets.
     */
    public void updateIconStyle() {
        iconStyle = new TextBuilder.TextStyle();
    }

    /**
     * Index 0 is the icon style and -1 is none.
     */
    public TextBuilder.TextStyle getIconStyle(int index) {
        return index == 0 ? iconStyle : null;
    }

    /**
     * Title colors that contrast with the background color: white on a dark one, black otherwise,
     * faded when disabled. Without a background color there are none.
     */
    public static ColorStateList textColorsFor(ColorValue backgroundColor, TextView textView) {
        if (backgroundColor == null) {
            return null;
        }
        int color = ColorUtils.isDark(backgroundColor.color) ? Color.WHITE : Color.BLACK;
        return ColorUtils.stateList(color, ContextUtils.secondaryColor(textView.getContext(), color));
    }

    /**
     * Tints the icon with the style: in mode 1 with its tint, in the other modes with its color. A
     * null style clears the tint, leaving the icon's own colors.
     */
    public static void applyIconStyle(ImageView icon, TextBuilder.TextStyle style) {
        if (style == null) {
            ImageViewCompat.setImageTintList(icon, null);
        } else {
            ImageViewCompat.setImageTintList(icon, style.mode == 1 ? style.tint : ColorStateList.valueOf(style.color));
        }
    }

    public static class TextBuilder {

        /**
         * How an icon or text is drawn: a mode, a color and a tint list.
         */
        public static class TextStyle {

            public int mode;

            public int color;

            public ColorStateList tint;

            /**
             * Returns a copy of this style with the tint.
             */
            public TextStyle withTint(ColorStateList tint) {
                TextStyle style = new TextStyle();
                style.mode = mode;
                style.color = color;
                style.tint = tint;
                return style;
            }
        }
    }
}
