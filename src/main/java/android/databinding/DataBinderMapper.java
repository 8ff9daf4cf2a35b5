package android.databinding;

import android.view.View;

import com.mivorio.dev451694.app433481.R;
import com.mivorio.dev451694.app433481.databinding.ItemRowBinding;
import com.mivorio.dev451694.app433481.databinding.ItemSelectionBinding;
import com.mivorio.dev451694.app433481.databinding.PlayerActivityBinding;
import com.mivorio.dev451694.app433481.databinding.PlayerDialogBinding;
import com.mivorio.dev451694.app433481.databinding.PlayerFragmentBinding;

/**
 * Maps the five binding layouts to their binding classes for DataBindingUtil.
 */
class DataBinderMapper {

    /**
     * The app's minSdkVersion. From 14 on, ViewDataBinding keeps a binding in a view tag by id.
     */
    static final int TARGET_MIN_SDK = 14;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        switch (layoutId) {
        case R.layout.item_row:
            return new ItemRowBinding(bindingComponent, view);
        case R.layout.item_selection:
            return new ItemSelectionBinding(bindingComponent, view);
        case R.layout.player_activity:
            return new PlayerActivityBinding(bindingComponent, view);
        case R.layout.player_dialog:
            return new PlayerDialogBinding(bindingComponent, view);
        case R.layout.player_fragment:
            return new PlayerFragmentBinding(bindingComponent, view);
        }
        return null;
    }

    /**
     * Only layouts with a merge root bind several views, and none of the five has one.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Reads the root tag of a binding layout, as "layout/item_row_0". Any other tag gives 0.
     */
    int getLayoutId(String tag) {
        switch (tag) {
        case "layout/item_row_0":
            return R.layout.item_row;
        case "layout/item_selection_0":
            return R.layout.item_selection;
        case "layout/player_activity_0":
            return R.layout.player_activity;
        case "layout/player_dialog_0":
            return R.layout.player_dialog;
        case "layout/player_fragment_0":
            return R.layout.player_fragment;
        }
        return 0;
    }

    /**
     * No variable names are kept, so no id has one.
     */
    String convertBrIdToString(int id) {
        return null;
    }
}
