/*
 * Drives the item row binding through its variables and checks what reaches the views. The row
 * helper inflates into a fresh FrameLayout parent, sets the view model and song, and executes
 * pending bindings so each assertion reads bound state. The first test covers text, icon and row
 * colors and click forwarding through the clicked and clickedItem arrays. The second checks that
 * each notified property id rebinds what it drives and leaves the rest alone, and the third checks
 * the order in which the row background is chosen.
 */
package com.mivorio.dev451694.app433481.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.ImageViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.mivorio.dev451694.app433481.ColorValue;
import com.mivorio.dev451694.app433481.ItemViewModel;
import com.mivorio.dev451694.app433481.R;
import com.mivorio.dev451694.app433481.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ItemRowBindingTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final LayoutInflater inflater = LayoutInflater.from(context);
    /**
     * These are filled by the click listener in the first test, so the assertions can see which
     * view and item it received.
     */
    private final View[] clicked = new View[1];
    private final Song[] clickedItem = new Song[1];

    /**
     * The row is attached to a new FrameLayout so it has a parent. Bindings are executed at once
     * because setVariable only schedules them.
     */
    private ItemRowBinding row(ItemViewModel viewModel, Song item) {
        ItemRowBinding row = DataBindingUtil.inflate(inflater, R.layout.item_row, new FrameLayout(context), true);
        row.setVariable(30, viewModel);
        row.setVariable(26, item);
        row.executePendingBindings();
        return row;
    }

    /**
     * Assumes a ColorDrawable background; any other drawable fails the cast, and no background
     * fails with a null dereference, either of which fails the test.
     */
    private static int color(View view) {
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void bindsTheViewModelAndForwardsClicks() {
        ItemViewModel viewModel = new ItemViewModel();
        viewModel.setText("Title");
        viewModel.setBackgroundColor(new ColorValue(Color.BLUE));
        // The scheme maps an index to a color. The icon turning red, not green, shows the binding
        // asks it for index 1.
        viewModel.colorScheme = index -> new ColorValue(index == 1 ? Color.RED : Color.GREEN);
        viewModel.displayMode = 3;
        viewModel.tintColor = Color.BLACK;
        viewModel.itemClickListener = (view, item) -> {
            clicked[0] = view;
            clickedItem[0] = item;
        };
        Song song = new Song();
        ItemRowBinding row = row(viewModel, song);

        assertEquals("Title", row.title.getText().toString());
        assertEquals(Color.RED, color(row.icon));
        // a black tint gets a white icon, and a blue row white title colors
        assertEquals(Color.WHITE, ImageViewCompat.getImageTintList(row.icon).getDefaultColor());
        assertEquals(Color.BLUE, color(row.root));
        assertEquals(Color.WHITE, row.title.getTextColors().getDefaultColor());

        // performClick returns true only because the binding installed a click listener, which
        // must hand on the row view and the bound song.
        assertTrue(row.root.performClick());
        assertSame(row.root, clicked[0]);
        assertSame(song, clickedItem[0]);
        // With no long-click listener the row reports the long click unhandled. After one
        // returning true is assigned, the same view reports it handled with no rebind in between,
        // so the binding reads the listener at click time.
        assertFalse(row.root.performLongClick());
        viewModel.itemLongClickListener = () -> true;
        assertTrue(row.root.performLongClick());
    }

    @Test
    public void propertyChangesRebindWhatTheyDrive() {
        ItemViewModel viewModel = new ItemViewModel();
        viewModel.setText("Old");
        viewModel.colorScheme = index -> new ColorValue(Color.RED);
        viewModel.displayMode = 2;
        viewModel.tintColor = Color.WHITE;
        // Display mode 2 with a white tint yields a black icon tint, the reverse of the black-tint
        // case in the first test.
        ItemRowBinding row = row(viewModel, null);
        assertEquals(Color.BLACK, ImageViewCompat.getImageTintList(row.icon).getDefaultColor());

        // 3 rebinds the icon background only: a color of 0 clears it, the tint stays
        viewModel.colorScheme = index -> new ColorValue(0);
        viewModel.displayMode = 0;
        // Notifying only marks the binding dirty; the views change only at executePendingBindings.
        viewModel.notifyPropertyChanged(3);
        assertTrue(row.hasPendingBindings());
        row.executePendingBindings();
        assertNull(row.icon.getBackground());
        assertEquals(Color.BLACK, ImageViewCompat.getImageTintList(row.icon).getDefaultColor());

        // 44 rebinds the icon style: display mode 0 has none
        viewModel.notifyPropertyChanged(44);
        row.executePendingBindings();
        assertNull(ImageViewCompat.getImageTintList(row.icon));

        // setText notifies by itself, so a plain execute picks up the new title without a manual
        // notifyPropertyChanged.
        viewModel.setText("New");
        row.executePendingBindings();
        assertEquals("New", row.title.getText().toString());
        assertFalse(row.hasPendingBindings());
    }

    @Test
    public void rowBackgroundFallsBackFromColorToCardToDefault() {
        ItemViewModel viewModel = new ItemViewModel();
        // With no background color and no card, the row falls back to this color resource, white
        // here.
        viewModel.defaultBackground = android.R.color.white;
        ItemRowBinding row = row(viewModel, null);
        assertEquals(Color.WHITE, color(row.root));

        ItemRowBinding card = row(new ItemViewModel(), null);
        card.root.setBackground(new ColorDrawable(Color.GREEN));
        // Passing a card binding as a variable makes the row take the card's background color.
        // assertNotSame below shows the row gets its own drawable, not the card's instance.
        row.setVariable(21, card);
        row.executePendingBindings();
        assertEquals(Color.GREEN, color(row.root));
        assertNotSame(card.root.getBackground(), row.root.getBackground());

        // A set background color outranks the card, and setBackgroundColor schedules the rebind
        // itself.
        viewModel.setBackgroundColor(new ColorValue(Color.YELLOW));
        row.executePendingBindings();
        assertEquals(Color.YELLOW, color(row.root));
        // a yellow row keeps black title colors
        assertEquals(Color.BLACK, row.title.getTextColors().getDefaultColor());
    }
}
