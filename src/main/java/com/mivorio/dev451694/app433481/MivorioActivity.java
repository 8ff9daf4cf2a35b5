package com.mivorio.dev451694.app433481;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

/**
 * Base of the app's screens: the subclass inflates its layout in setContentView(), the layout's
 * Toolbar becomes the action bar, and Up returns to the ancestor named by
 * getParentClassNamesArray().
 */
public class MivorioActivity extends AppCompatActivity {

    /**
     * Tells whether an activity can go Up: it names an ancestor class that exists, and its theme
     * is of the given family.
     */
    public static class ActivityHelper {

        public ActivityHelper() {
        }

        public boolean isReachable(Activity activity, String themeFamily) {
            if (!(activity instanceof MivorioActivity)
                    || parentClass((MivorioActivity) activity) == null) {
                return false;
            }
            try {
                int themeId = activity.getPackageManager()
                        .getActivityInfo(activity.getComponentName(), 0).getThemeResource();
                return activity.getResources().getResourceEntryName(themeId).toLowerCase()
                        .contains(themeFamily.toLowerCase());
            } catch (PackageManager.NameNotFoundException ex) {
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            }
        }

        // Ads are loaded once the screen has been shown.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    /**
     * Inflates the screen's layout; called from onCreate before the Toolbar is looked up.
     */
    protected void setContentView() {
    }

    protected void setToolbarTitle(int resId) {
        setTitle(resId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = parentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                Navigator.startActivity(this, intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The nearest ancestor, the last of getParentClassNamesArray(), or null when there is none.
     */
    private static Class<?> parentClass(MivorioActivity activity) {
        String[] names = activity.getParentClassNamesArray();
        if (names == null || names.length == 0) {
            return null;
        }
        try {
            return Class.forName(names[names.length - 1]);
        } catch (ClassNotFoundException ex) {
            return null;
        }
    }

    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    protected String getActivityTitleForAnalytics() {
        return String.valueOf(getTitle());
    }

    protected String getActivityTypeForAnalytics() {
        return getClass().getSimpleName();
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public String[] getParentClassNamesArray() {
        return new String[0];
    }
}
