package com.mivorio.dev451694.app433481;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Configuration for Glide. Tells Glide to use 32 bit ARGB color by default.
 */
public class GlideConfiguration implements a{
    @Override
    public void a(GlideBuilder builder) {
        // Decode to 32-bit ARGB, 4 bytes per pixel, e.g. about 4 MB for a 1000x1000 image.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }

}
