/*
 * Single place where screens are started; it forwards the intent unchanged to the given activity's
 * startActivity.
 */
package com.mivorio.dev451694.app433481;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the app's screens.
 */
public final class Navigator {

    private Navigator() {
    }

    public static void startActivity(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
