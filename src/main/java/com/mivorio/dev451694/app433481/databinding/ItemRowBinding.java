/*
 * Binds an icon-and-title layout to an ItemViewModel, a Song and an optional card binding, and
 * routes clicks on the root to listeners held by the view model. setVariable and onFieldChange
 * record what changed as bits in dirtyFlags and request a rebind. executeBindings then takes those
 * bits, clears them under the lock, and refreshes only the views whose masks they hit. Bit 0x1 is
 * the whole view model, 0x2 the card binding and 0x8 the item. Bits 0x10 to 0x100 are single
 * view-model properties, and 0x200 is a full rebind that also attaches the click listeners. Every
 * read and write of dirtyFlags is synchronized on this binding.
 */
package com.mivorio.dev451694.app433481.databinding;

import android.content.Context;
import android.content.res.ColorStateList;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivorio.dev451694.app433481.ColorUtils;
import com.mivorio.dev451694.app433481.ColorValue;
import com.mivorio.dev451694.app433481.ContextUtils;
import com.mivorio.dev451694.app433481.ItemViewModel;
import com.mivorio.dev451694.app433481.R;
import com.mivorio.dev451694.app433481.Song;
import com.mivorio.dev451694.app433481.ViewBackgrounds;

/**
 * Implements both callback listener interfaces, so the wrappers set on the root call back into
 * this binding.
 */
public class ItemRowBinding extends ViewDataBinding  implements android.databinding.generated.callback.OnClickListener.Listener, android.databinding.generated.callback.OnLongClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // textArea has no binding expression but is found by id; it fills slot 3 of the array that
        // mapBindings returns.
        sViewsWithIds.put(R.id.textArea, 3);
    }
    public final ImageView icon;

    public final ConstraintLayout root;

    public final TextView title;

    public final View textArea;

    private int state;

    /**
     * Observed in local field slot 0, so its property changes arrive through onFieldChange case 0.
     */
    private ItemViewModel viewModel;

    /**
     * Passed to the click listener as it is; no view reads it.
     */
    private Song item;

    /**
     * Observed in slot 1. When non-null, it supplies the root background if the view model gives
     * no background color.
     */
    private ItemRowBinding cardBinding;

    /**
     * All bits are set at start, so the first executeBindings() pass refreshes every view.
     */
    private long dirtyFlags = -1L;
    /**
     * Attached to the root only on a pass that carries bit 0x200.
     */
    private final View.OnLongClickListener longClickListener;
    private final View.OnClickListener clickListener;

    public ItemRowBinding(android.databinding.DataBindingComponent bindingComponent, View root) {

        // The 2 is the number of observed slots: 0 for the view model and 1 for the card binding,
        // matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Fills 4 slots: root at 0, icon at 1, title at 2, and textArea at 3 through
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.root = (android.support.constraint.ConstraintLayout) bindings[0];
        this.root.setTag(null);
        this.title = (android.widget.TextView) bindings[2];
        this.title.setTag(null);
        this.textArea = (android.view.View) bindings[3];
        setRootTag(root);
        this.longClickListener = new android.databinding.generated.callback.OnLongClickListener(this);
        this.clickListener = new android.databinding.generated.callback.OnClickListener(this);
        // Replaces the all-ones starting value with 0x200, so the first pass runs every branch and
        // attaches the listeners.
        invalidateAll();
    }

    /**
     * Runs when the root is clicked. The fields are read once into locals, so the null check and
     * the call see the same objects. With no view model or no item listener the click is dropped,
     * and a null item is passed on unchanged.
     */
    @Override
    public final void _internalCallbackOnClick(View viewSender) {
        // localize variables for thread safety
        final ItemViewModel viewModel = this.viewModel;
        final Song item = this.item;
        if (viewModel != null && viewModel.itemClickListener != null) {
            viewModel.itemClickListener.onItemClick(viewSender, item);
        }
    }

    /**
     * Returns the listener's answer, or false when the view model or its long-click listener is
     * missing, so an unhandled long press is not reported as consumed. Unlike the click path, it
     * passes neither the view nor the item.
     */
    @Override
    public final boolean _internalCallbackOnLongClick() {
        final ItemViewModel viewModel = this.viewModel;
        boolean viewModelBooleanResult = false;
        if (viewModel != null && viewModel.itemLongClickListener != null) {

            viewModelBooleanResult = viewModel.itemLongClickListener.onItemLongClick();
        }
        return viewModelBooleanResult;
    }

    /**
     * localFieldId is the slot given to updateRegistration in setVariable (0 for the view model, 1
     * for the card binding), and fieldId is the property that changed inside it. Any other slot
     * reports no change.
     */
    @Override
    protected final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModel(fieldId);
        case 1 :
            return onChangeCardBinding(fieldId);
        }
        return false;
    }

    /**
     * Index 0 means the whole view model changed. The other indices are single properties, each
     * with its own bit, so executeBindings() refreshes only the views that read them. Unlisted
     * indices set nothing.
     */
    private boolean onChangeViewModel(int index) {
        if (index == 0) {
            synchronized (this) {
                    // Bit 0x1 is in every view mask, so all views driven by the view model
                    // refresh. The listeners are not reattached, because that needs 0x200.
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (index == 17) {
            synchronized (this) {
                    // Property 17 feeds the root background and the title colors, through masks
                    // 0x213 and 0x211.
                    this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (index == 44) {
            synchronized (this) {
                    // Property 44 and property 18 (bit 0x40) both feed the icon style, through
                    // mask 0x261.
                    this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (index == 18) {
            synchronized (this) {
                    this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (index == 3) {
            synchronized (this) {
                    // Property 3 feeds only the icon background, through mask 0x281.
                    this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (index == 50) {
            synchronized (this) {
                    // Property 50 feeds only the title text, through mask 0x301.
                    this.dirtyFlags |= 0x100L;
            }
            return true;
        }
        // An index such as 5 falls through to here; nothing is marked dirty and onFieldChange
        // returns false.
        return false;
    }

    /**
     * Only a whole-object change of the card binding counts. It sets 0x2, which is only in mask
     * 0x213, so only the root background is recomputed.
     */
    private boolean onChangeCardBinding(int index) {
        if (index == 0) {
            synchronized (this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Variable ids are 30 for the view model, 21 for the card binding, 42 for state and 26 for the
     * item; any other id returns false and changes nothing. changedId starts at 30, so the
     * view-model branch needs no assignment.
     */
    @Override
    public final boolean setVariable(int variableId, Object variable) {
        int changedId = 30;
        if (30 == variableId) {
            final ItemViewModel viewModel = (ItemViewModel) variable;
            // updateRegistration swaps the object observed in slot 0, so later changes come from
            // the new view model rather than the old one.
            updateRegistration(0, viewModel);
            this.viewModel = viewModel;
            synchronized (this) {
                    this.dirtyFlags |= 0x1L;
            }
        }
        else if (21 == variableId) {
            changedId = 21;
            final ItemRowBinding cardBinding = (ItemRowBinding) variable;
            updateRegistration(1, cardBinding);
            this.cardBinding = cardBinding;
            synchronized (this) {
                    this.dirtyFlags |= 0x2L;
            }
        }
        else if (42 == variableId) {
            // The value is unboxed, so a null or non-Integer variable throws. This branch returns
            // before the flag, notification and rebind steps below.
            this.state = (int) variable;
            return true;
        }
        else if (26 == variableId) {
            changedId = 26;
            this.item = (Song) variable;
            synchronized (this) {
                    // Bit 0x8 is in none of the masks in executeBindings, so a new item only
                    // changes what the click callback passes.
                    this.dirtyFlags |= 0x8L;
            }
        }
        else {
            return false;
        }
        // notify observers of the changed variable and schedule a rebind
        notifyPropertyChanged(changedId);
        super.requestRebind();
        return true;
    }

    /**
     * Each view is written only when its mask meets the snapshot, even when the gathered value is
     * null. Example: a property 17 change sets 0x10, which meets 0x213 and 0x211 but not 0x261, so
     * the background and title colors update while the icon is left alone.
     */
    @Override
    protected final void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Snapshot and clear under the lock, so changes made during this pass set fresh bits
            // for the next one.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        final ItemViewModel viewModel = this.viewModel;
        final ItemRowBinding cardBinding = this.cardBinding;

        ColorValue iconBackgroundColor = null;
        ItemViewModel.TextBuilder.TextStyle iconStyle = null;
        CharSequence text = null;
        ColorValue backgroundColor = null;
        ColorStateList textColors = null;

        // each mask selects the view model properties a view depends on
        if ((dirtyFlags & 0x3f3L) != 0) {

                // Takes color slot 1 of the view model's scheme; the value stays null when the
                // model or the scheme is missing.
                if (((dirtyFlags & 0x281L) != 0) && viewModel != null && viewModel.colorScheme != null) {
                        iconBackgroundColor = viewModel.colorScheme.colorAt(1);
                }
                if (((dirtyFlags & 0x261L) != 0)) {
                        int styleIndex = 0;
                        int tintColor = 0;
                        // Without a view model, styleIndex and tintColor stay 0 and no style is
                        // fetched, so iconStyle reaches applyIconStyle as null.
                        if (viewModel != null) {
                            int displayMode = viewModel.displayMode;
                            // display modes 2 to 4 use icon style 0, the others -1
                            styleIndex = (displayMode >= 2 && displayMode <= 4) ? 0 : -1;
                            tintColor = viewModel.tintColor;
                        }
                        ColorStateList iconTint = null;
                        if (viewModel != null) {
                            // The model refreshes its icon styles before getIconStyle picks one by
                            // styleIndex.
                            viewModel.updateIconStyle();
                            iconStyle = viewModel.getIconStyle(styleIndex);
                            Context rootContext = getRoot().getContext();
                            // Picks a contrasting base: white when the tint is dark, black
                            // otherwise. A dark tint gives white plus its secondary variant as the
                            // two colors of the state list.
                            int contrastColor = ColorUtils.normalize(ColorUtils.isDark(tintColor) ? android.graphics.Color.WHITE : android.graphics.Color.BLACK);
                            iconTint = ColorUtils.stateList(contrastColor, ContextUtils.secondaryColor(rootContext, contrastColor));
                        }
                        if (iconStyle != null) {
                            // The fetched style is changed in place (mode 1 and the tint color)
                            // before withTint produces the value used below.
                            iconStyle.mode = 1;
                            iconStyle.color = tintColor;
                            iconStyle = iconStyle.withTint(iconTint);
                        }
                }
                if (((dirtyFlags & 0x301L) != 0) && viewModel != null) {
                        text = viewModel.getText();
                }
                // The text-color mask 0x211 is a subset of 0x213, so textColors is always built
                // from the color fetched in this pass, which may be null.
                if (((dirtyFlags & 0x213L) != 0)) {
                        if (viewModel != null) {
                            backgroundColor = viewModel.getBackgroundColor();
                        }
                        if (((dirtyFlags & 0x211L) != 0) && viewModel != null) {
                            textColors = ItemViewModel.textColorsFor(backgroundColor, this.title);
                        }
                }
        }
        // Saved once, because the same mask gates both building the drawable and setting it on the
        // root.
        final long backgroundFlags = dirtyFlags & 0x213L;
        Drawable background = null;
        // The choice goes in this order: the model's own color, then the card binding's
        // background, then the model's defaultBackground. With no view model the drawable stays
        // null, and the root background is cleared below.
        if (backgroundFlags != 0 && viewModel != null) {
                final ConstraintLayout root = this.root;
                if (backgroundColor != null) {
                    background = new ColorDrawable(backgroundColor.color);
                }
                else if (cardBinding != null) {
                    background = ContextUtils.cardBackground(root, cardBinding);
                }
                else if (root != null) {
                    background = ContextUtils.fallbackBackground(root, viewModel.defaultBackground);
                }
        }
        if ((dirtyFlags & 0x261L) != 0) {
                ItemViewModel.applyIconStyle(this.icon, iconStyle);
        }
        if ((dirtyFlags & 0x281L) != 0) {
                // A missing color, or a color value of 0, clears the icon background instead of
                // setting a ColorDrawable.
                if (iconBackgroundColor != null && iconBackgroundColor.color != 0) {
                    ViewBackgrounds.setBackground(this.icon, new ColorDrawable(iconBackgroundColor.color));
                } else {
                    ViewBackgrounds.setBackground(this.icon, null);
                }
        }
        // Only the full-rebind bit attaches the listeners, and invalidateAll() sets it at
        // construction.
        if ((dirtyFlags & 0x200L) != 0) {
                this.root.setOnClickListener(this.clickListener);
                this.root.setOnLongClickListener(this.longClickListener);
        }
        if (backgroundFlags != 0) {
                // View.setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    this.root.setBackground(background);
                } else {
                    this.root.setBackgroundDrawable(background);
                }
        }
        if ((dirtyFlags & 0x301L) != 0) {
                // The binding adapter leaves the view alone when the new text equals the current
                // text.
                android.databinding.adapters.TextViewBindingAdapter.setText(this.title, text);
        }
        if ((dirtyFlags & 0x211L) != 0) {
                // A null color list, for example when there is no view model, leaves the current
                // text color in place.
                if (this.title != null && textColors != null) {
                    this.title.setTextColor(textColors);
                }
        }
    }

    /**
     * Assigns 0x200 rather than ORing it in, which drops any pending single-property bits. Nothing
     * is lost, because 0x200 is in every view mask.
     */
    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, including 0x8, which no view mask reads.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
