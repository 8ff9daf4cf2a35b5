package com.mivorio.dev451694.app433481;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * The viewers' pager (photo_main's "pager").
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The view of the page being shown; the viewers clear it when another page is selected.
     */
    View currentView;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
