/*
 * Returns the theme resource id declared for the whole application, read from its ApplicationInfo.
 */
package com.mivorio.dev451694.app433481;

import android.content.Context;

/**
 * Gives the app's theme id.
 */
public final class AppIdProvider {

    private AppIdProvider() {
    }

    public static int getId(Context context) {
        return context.getApplicationInfo().theme;
    }
}
