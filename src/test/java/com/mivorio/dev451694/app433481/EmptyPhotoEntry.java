package com.mivorio.dev451694.app433481;

import android.app.Activity;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

import java.lang.reflect.Field;

/**
 * Gives an activity resources whose photo_files array holds an empty entry at one index.
 */
final class EmptyPhotoEntry {

    private EmptyPhotoEntry() {
    }

    static void give(Activity activity, String gallery, final int index) throws Exception {
        Resources real = activity.getResources();
        final int files = real.getIdentifier("Gallery" + gallery + "_photo_files", "array", activity.getPackageName());
        Resources resources = new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] array = super.getStringArray(id);
                if (id == files) {
                    // Like every string read from resources, its own object: not the "" literal.
                    array[index] = new String("");
                }
                return array;
            }
        };
        Field field = ContextThemeWrapper.class.getDeclaredField("mResources");
        field.setAccessible(true);
        field.set(activity, resources);
    }
}
