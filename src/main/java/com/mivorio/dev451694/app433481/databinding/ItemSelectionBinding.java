/*
 * Binds a layout whose only mapped view is a LinearLayout container, and stores the nine values
 * that setVariable accepts by id. None of these values reach a view: setVariable sets no dirty
 * bits and requests no rebind, and executeBindings only clears the flags. Each onChange method
 * marks one bit, from 0x1 to 0x10, for a whole-object change in slots 0 to 4. No method here calls
 * updateRegistration for those slots. The effects of setVariable are the stored field and its
 * boolean answer.
 */
package com.mivorio.dev451694.app433481.databinding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.mivorio.dev451694.app433481.ItemViewModel;
import com.mivorio.dev451694.app433481.Song;

public final class ItemSelectionBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * No views are found by id; the container comes from slot 0 of the bindings array.
     */
    private static final SparseIntArray sViewsWithIds = null;

    public final LinearLayout container;

    private String title;

    private int selectedIndex;

    private int itemCount;

    private ItemViewModel viewModel;

    private ObservableBoolean selected;

    private ViewDataBinding parentBinding;

    private Song item;

    private ObservableInt position;

    private ObservableInt total;

    /**
     * Every bit is set at start, so hasPendingBindings() reports pending work before the first
     * invalidateAll() call.
     */
    private long dirtyFlags = -1;

    public ItemSelectionBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 5 matches local field ids 0 to 4 dispatched in onFieldChange. The 1 below sizes the
        // bindings array to the container alone, in slot 0.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.container = (android.widget.LinearLayout) bindings[0];
        this.container.setTag(null);
        setRootTag(root);
        // Replaces the starting -1 with 0x200, a bit that none of the onChange methods use.
        invalidateAll();
    }

    private boolean onChangeViewModel(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Like the other onChange methods, only index 0 (a whole-object change) sets a bit; any other
     * index returns false.
     */
    private boolean onChangeSelected(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangePosition(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTitle(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCount(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Slots 0 to 4 dispatch to the view model, selected, position, title and count handlers in
     * that order; any other slot reports no change.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModel(fieldId);
        case 1 :
            return onChangeSelected(fieldId);
        case 2 :
            return onChangePosition(fieldId);
        case 3 :
            return onChangeTitle(fieldId);
        case 4 :
            return onChangeCount(fieldId);
        }
        return false;
    }

    /**
     * Ids 30, 29, 21, 28, 52, 54, 51, 42 and 26 each store into one field and return true; any
     * other id returns false. A value of the wrong type throws ClassCastException at the cast.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        if (30 == variableId) {
            this.viewModel = (ItemViewModel) variable;
        }
        else if (29 == variableId) {
            this.selected = (ObservableBoolean) variable;
        }
        else if (21 == variableId) {
            this.parentBinding = (ViewDataBinding) variable;
        }
        else if (28 == variableId) {
            this.position = (ObservableInt) variable;
        }
        else if (52 == variableId) {
            this.total = (ObservableInt) variable;
        }
        else if (54 == variableId) {
            this.title = (String) variable;
        }
        else if (51 == variableId) {
            // Ids 51 and 42 unbox, so a null value throws NullPointerException. Here id 42 fills
            // itemCount, while ItemRowBinding stores the same id in state.
            this.selectedIndex = (int) variable;
        }
        else if (42 == variableId) {
            this.itemCount = (int) variable;
        }
        else if (26 == variableId) {
            this.item = (Song) variable;
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Clears every bit without reading it, so hasPendingBindings turns false and no view is
     * written.
     */
    @Override
    protected final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    /**
     * Any nonzero value makes hasPendingBindings return true until the next executeBindings pass.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        // Reads under the same lock that the writers of dirtyFlags use.
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
