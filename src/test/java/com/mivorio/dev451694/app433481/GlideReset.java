package com.mivorio.dev451694.app433481;

import com.bumptech.glide.Glide;

import java.lang.reflect.Method;

/**
 * Glide's singleton outlives a Robolectric test; tests that load images reset it after each.
 */
final class GlideReset {

    private GlideReset() {
    }

    static void tearDown() throws Exception {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }
}
