/*
 * Finds the views of a layout made of a DrawerLayout root, a CoordinatorLayout, an ImageView, a
 * FrameLayout, a LinearLayout, two plain Views, a Space and two ViewStubs, and exposes them as
 * public final fields. It binds no variables and observes nothing: setVariable accepts every id
 * without storing it, and onFieldChange reports no change. Each executeBindings pass clears the
 * single dirty flag and runs the pending bindings of whichever stubs have inflated, the banner
 * stub first.
 */
package com.mivorio.dev451694.app433481.databinding;

import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivorio.dev451694.app433481.R;

public final class PlayerActivityBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Maps ids to bindings slots 2 to 9. Slots 0 and 1, the drawer and coordinator layouts,
        // are not in this map; they are read by slot and have their tags cleared in the
        // constructor.
        sViewsWithIds.put(R.id.background_image, 2);
        sViewsWithIds.put(R.id.app_bar, 3);
        sViewsWithIds.put(R.id.music_controls, 4);
        sViewsWithIds.put(R.id.bannerScrimStart, 5);
        sViewsWithIds.put(R.id.bannerScrim, 6);
        sViewsWithIds.put(R.id.bannerDivider, 7);
        sViewsWithIds.put(R.id.bannerAdStaticContainer, 8);
        sViewsWithIds.put(R.id.contentAdLayout, 9);
    }

    public final ViewStubProxy bannerStub;

    public final ImageView backgroundImage;

    public final FrameLayout adContainer;

    public final View bannerDivider;

    public final View bannerScrim;

    public final Space bannerScrimStart;

    public final LinearLayout contentAdLayout;

    public final DrawerLayout drawerLayout;

    public final CoordinatorLayout coordinatorLayout;

    public final ViewStubProxy musicStub;

    /**
     * Starts at -1; the constructor's invalidateAll replaces it with 0x1.
     */
    private long dirtyFlags = -1;

    public PlayerActivityBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // With 0 observed fields, onFieldChange always returns false. The 10 is the number of
        // bindings slots.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        // Slot 3 holds the view with id app_bar, wrapped here as the banner stub.
        // setContainingBinding links a binding inflated from the stub back to this one, which is
        // how executeBindings reaches it.
        this.bannerStub = new ViewStubProxy((android.view.ViewStub) bindings[3]);
        this.bannerStub.setContainingBinding(this);
        this.backgroundImage = (android.widget.ImageView) bindings[2];
        // Slot 8 is the view with id bannerAdStaticContainer.
        this.adContainer = (android.widget.FrameLayout) bindings[8];
        this.bannerDivider = (android.view.View) bindings[7];
        this.bannerScrim = (android.view.View) bindings[6];
        this.bannerScrimStart = (android.support.v4.widget.Space) bindings[5];
        this.contentAdLayout = (android.widget.LinearLayout) bindings[9];
        this.drawerLayout = (android.support.v4.widget.DrawerLayout) bindings[0];
        this.drawerLayout.setTag(null);
        this.coordinatorLayout = (android.support.design.widget.CoordinatorLayout) bindings[1];
        this.coordinatorLayout.setTag(null);
        // Slot 4, the view with id music_controls, becomes the music stub in the same way.
        this.musicStub = new ViewStubProxy((android.view.ViewStub) bindings[4]);
        this.musicStub.setContainingBinding(this);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for every id and keeps no value.
        return true;
    }

    /**
     * Clears the flags, then hands each stub's binding to executeBindingsOn when it is non-null.
     */
    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0;
        }
        // A stub that has not been inflated has no binding and is skipped. When both have
        // bindings, the banner's bindings run before the music stub's.
        if (bannerStub.getBinding() != null) {
            executeBindingsOn(bannerStub.getBinding());
        }
        if (musicStub.getBinding() != null) {
            executeBindingsOn(musicStub.getBinding());
        }
    }

    /**
     * Sets the single flag 0x1, so hasPendingBindings() reports pending work until
     * executeBindings() clears it.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // True from construction until the first executeBindings pass, and again after each
        // invalidateAll.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
