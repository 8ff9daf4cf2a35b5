/*
 * Checks generated data-binding classes under Robolectric, which supplies the application context
 * the field-level inflater needs. One test feeds a selection binding every variable id it should
 * accept and checks that another id is refused. It then checks that the bindings stay pending
 * until executePendingBindings runs. The other test inflates three player layouts, confirms each
 * yields its own binding class, and reads the public fields reflectively to compare them with the
 * views found in the inflated tree.
 */
package com.mivorio.dev451694.app433481.databinding;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mivorio.dev451694.app433481.ItemViewModel;
import com.mivorio.dev451694.app433481.R;
import com.mivorio.dev451694.app433481.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BindingsTest {

    private final LayoutInflater inflater = LayoutInflater.from(RuntimeEnvironment.getApplication());

    @Test
    public void itemSelectionTakesItsVariablesAndPendsUntilExecuted() {
        // Inflating with no parent and then calling bind covers binding onto an existing view, not
        // inflating through DataBindingUtil.
        ItemSelectionBinding selection = DataBindingUtil.bind(inflater.inflate(R.layout.item_selection, null));
        // Each row pairs a variable id with a value for it. setVariable returns true only for ids
        // the binding knows, so an unknown id in this table fails the loop.
        Object[][] variables = {{30, new ItemViewModel()}, {29, new ObservableBoolean()}, {21, selection},
                {28, new ObservableInt()}, {52, new ObservableInt()}, {54, "Title"}, {51, 1}, {42, 2},
                {26, new Song()}};
        for (Object[] variable : variables) {
            assertTrue(selection.setVariable((Integer) variable[0], variable[1]));
        }
        // Id 1 must be refused with false, here with a null value.
        assertFalse(selection.setVariable(1, null));
        assertTrue(selection.hasPendingBindings());
        selection.executePendingBindings();
        assertFalse(selection.hasPendingBindings());
    }

    @Test
    public void playerBindingsBindEveryView() throws Exception {
        // fields, ids and the loop index f stay aligned by position. The first two fields carry id
        // 0 because they are checked as the root and its first child, not by lookup.
        String[] fields = {"drawerLayout", "coordinatorLayout", "backgroundImage", "bannerStub", "musicStub",
                "bannerScrimStart", "bannerScrim", "bannerDivider", "adContainer", "contentAdLayout"};
        int[] ids = {0, 0, R.id.background_image, R.id.app_bar, R.id.music_controls, R.id.bannerScrimStart,
                R.id.bannerScrim, R.id.bannerDivider, R.id.bannerAdStaticContainer, R.id.contentAdLayout};
        int[] layouts = {R.layout.player_activity, R.layout.player_dialog, R.layout.player_fragment};
        Class<?>[] classes = {PlayerActivityBinding.class, PlayerDialogBinding.class, PlayerFragmentBinding.class};
        for (int i = 0; i < layouts.length; i++) {
            ViewDataBinding binding = DataBindingUtil.inflate(inflater, layouts[i], null, false);
            assertSame(classes[i], binding.getClass());
            ViewGroup root = (ViewGroup) binding.getRoot();
            assertSame(root, classes[i].getField(fields[0]).get(binding));
            assertSame(root.getChildAt(0), classes[i].getField(fields[1]).get(binding));
            for (int f = 2; f < fields.length; f++) {
                Object field = classes[i].getField(fields[f]).get(binding);
                // Fields backed by a stub are unwrapped to their ViewStub. Nothing here inflates
                // the stub, so it is still in the tree and findViewById on its id should return
                // that same object.
                View view = field instanceof ViewStubProxy ? ((ViewStubProxy) field).getViewStub() : (View) field;
                // The field name is the failure message, so a mismatch names which of the ten
                // fields went wrong.
                assertSame(fields[f], root.findViewById(ids[f]), view);
            }
        }
    }
}
