// Stand-in for the ad service, which this project does not rebuild: it shows no ad and leaves the
// ad region empty.
package com.mivorio.dev451694.app433481;

import android.app.Activity;
import android.widget.LinearLayout;

import com.mivorio.dev451694.app433481.ads.AdPlacements;

public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adRegion) {
    }

    public static void loadAd(Activity activity, LinearLayout adRegion, AdPlacements placement) {
    }
}
