/*
 * Sets a view's background drawable on every API level by choosing the call from the running SDK.
 */
package com.mivorio.dev451694.app433481;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

public final class ViewBackgrounds {

    private ViewBackgrounds() {
    }

    /**
     * View.setBackground exists from API 16. Earlier versions need setBackgroundDrawable.
     */
    public static void setBackground(View view, Drawable background) {
        // The check runs at run time, so the older call is used only below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(background);
        } else {
            view.setBackgroundDrawable(background);
        }
    }
}
