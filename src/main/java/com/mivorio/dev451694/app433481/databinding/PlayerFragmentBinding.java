package com.mivorio.dev451694.app433481.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.m;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev451694.app433481.R;

/**
 * Has no variables and no observed fields. It only exposes the views found in the layout.
 */
public final class PlayerFragmentBinding extends ViewDataBinding {

    private static final ViewDataBinding.b sIncludes = null;
    /**
     * Slots 0 and 1 hold the root DrawerLayout and the CoordinatorLayout. Slots 2 to 9 are filled
     * by id from this map.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    public final m bannerStub;

    public final ImageView backgroundImage;

    public final FrameLayout adContainer;

    public final View bannerDivider;

    public final View bannerScrim;

    public final Space bannerScrimStart;

    public final LinearLayout contentAdLayout;

    public final DrawerLayout drawerLayout;

    public final CoordinatorLayout coordinatorLayout;

    public final m musicStub;

    private long dirtyFlags = -1;

    public PlayerFragmentBinding(android.databinding.f bindingComponent, View root) {
        // With 0 observed fields, a(int, int) always returns false. The 10 is the number of
        // bindings slots.
        super(bindingComponent, root, 0);
        final Object[] bindings = a(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // bannerStub wraps slot 3, which the map assigns to R.id.app_bar. musicStub wraps slot 4,
        // R.id.music_controls.
        this.bannerStub = new m((android.view.ViewStub) bindings[3]);
        this.bannerStub.e = this;
        this.backgroundImage = (android.widget.ImageView) bindings[2];
        // Slot 8 is mapped from R.id.bannerAdStaticContainer.
        this.adContainer = (android.widget.FrameLayout) bindings[8];
        this.bannerDivider = (android.view.View) bindings[7];
        this.bannerScrim = (android.view.View) bindings[6];
        this.bannerScrimStart = (android.support.v4.widget.Space) bindings[5];
        this.contentAdLayout = (android.widget.LinearLayout) bindings[9];
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        this.musicStub = new m((android.view.ViewStub) bindings[4]);
        this.musicStub.e = this;
        b_(root);
        d();
    }

    @Override
    protected final boolean a(int localFieldId, int index) {
        return false;
    }

    /**
     * Accepts every variable id and stores nothing.
     */
    @Override
    public final boolean a(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    /**
     * Clears the flags, then hands each stub's b to a(...) only when it is non-null.
     */
    @Override
    protected final void c() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        if (bannerStub.b != null) {
            a(bannerStub.b);
        }
        if (musicStub.b != null) {
            a(musicStub.b);
        }
    }

    /**
     * Sets the single flag 0x1, so e() reports pending work until c() clears it.
     */
    @Override
    public final void d() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        f();
    }

    @Override
    public final boolean e() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
