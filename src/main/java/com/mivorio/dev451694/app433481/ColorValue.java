/*
 * Wraps a single ARGB color int so it can be passed as one value.
 */
package com.mivorio.dev451694.app433481;

/**
 * One ARGB color.
 */
public class ColorValue {

    public final int color;

    public ColorValue(int color) {
        this.color = color;
    }
}
