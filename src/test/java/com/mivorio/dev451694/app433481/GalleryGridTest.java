/*
 * Drives each of the eight galleries under Robolectric the way a user reaches them. openGrid
 * launches home, clicks a list row and builds the grid activity from the intent that was started.
 * The tests then check the grid's layout, thumbnails, Up navigation, photo taps and long-press
 * menu. The wallpaper item is followed through the storage permission, the copy into Pictures, the
 * media scan and the Set as chooser, with MediaStore calls recorded by the shadow content
 * resolver. The main looper is idled wherever queued work must run before an assertion.
 */
package com.mivorio.dev451694.app433481;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/**
 * The grids as a user reaches them: the launcher's home, a gallery's grid, its thumbnails and its
 * long-press menu.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryGridTest {

    /**
     * Gallery ids in home-list order; index i must match row i of MainActivity's list, and photo()
     * builds asset paths from these ids.
     */
    private static final String[] GALLERIES = {
            "175843", "175844", "53746", "53747", "53748", "53749", "53750", "68037"
    };
    /**
     * Share URIs are this provider base followed by the asset path.
     */
    private static final String PROVIDER = "content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/";
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void recordMediaStoreCalls() {
        // Robolectric's FakeMediaProvider acts as for apps targeting 29+ and refuses _data; this
        // app targets 28, so the MediaStore calls are recorded (and scripted) instead.
        ShadowContentResolver.registerProviderInternal("media", null);
    }

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, because the thumbnails in these tests are decoded by
        // Glide.
        GlideReset.tearDown();
    }

    @Test
    public void homeListsTheGalleriesAndEachOpensItsGrid() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            // New home and grid activities for each gallery, so every iteration starts fresh.
            MivorioActivity grid = openGrid(i);
            assertEquals("Gallery" + GALLERIES[i], grid.getClass().getSimpleName());
            ActionBar bar = grid.getSupportActionBar();
            // Titles are numbered from 1 in list order; for example, index 0 gives "Gallery 1".
            assertEquals("Gallery " + (i + 1), bar.getTitle());
            // MivorioActivity enables Up from isParentReachable(), so each grid must report its
            // parent as reachable.
            assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

            // The default 320x470 px screen: a third of 320 is 106, 320 / 106 rounds up to 4
            // columns of 80 px; GridSpacingDecoration puts 2 px (half of 4 dp) around each.
            RecyclerView recycler = (RecyclerView) grid.findViewById(R.id.recycler);
            assertEquals(4, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
            assertEquals(1, recycler.getItemDecorationCount());
            assertTrue(recycler.getItemDecorationAt(0) instanceof GridSpacingDecoration);
            // Three laid-out cells are expected; the later tests use positions 0 to 2.
            assertEquals(3, recycler.getChildCount());
            // Column 1 starts at x = 80, and the decoration's 2 px left inset moves its cell to
            // 82.
            assertEquals(82, recycler.getChildAt(1).getLeft());
            for (int p = 0; p < 3; p++) {
                ImageView thumbnail = thumbnail(recycler, p);
                // The view's width follows the column, 80 px, while the decoded drawable below
                // keeps its own intrinsic width of 96 px.
                assertEquals(80, thumbnail.getLayoutParams().width);
                assertEquals(96, thumbnail.getDrawable().getIntrinsicWidth());
            }

            ShadowActivity shadow = shadowOf(grid);
            // Up goes through MivorioActivity.onOptionsItemSelected, which starts the parent with
            // CLEAR_TOP and then finishes the grid.
            shadow.clickMenuItem(android.R.id.home);
            Intent up = shadow.getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(grid.isFinishing());
        }
    }

    @Test
    public void tappingAThumbnailOpensItsPhoto() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            MivorioActivity grid = openGrid(i);
            // Position 2 is the third cell, and the viewer must receive that index as
            // index_position.
            gridCell(grid, 2).performClick();
            Intent started = shadowOf(grid).getNextStartedActivity();
            String viewer = "com.mivorio.dev451694.app433481.Gallery" + GALLERIES[i] + "_Content";
            assertEquals(viewer, started.getComponent().getClassName());
            // With -1 as the default, a missing extra fails the assertion instead of passing as 0.
            assertEquals(2, started.getIntExtra("index_position", -1));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void longPressOffersWallpaperAndShareAndSharesThePhoto() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            MivorioActivity grid = openGrid(i);
            // Long-pressing cell 1 brings up the photo menu, which Robolectric records as an
            // AlertDialog.
            AlertDialog menu = longPress(grid, 1);
            ShadowAlertDialog shadow = shadowOf(menu);
            assertEquals("Photo", shadow.getTitle().toString());
            assertEquals(2, shadow.getAdapter().getCount());
            MenuItem wallpaper = (MenuItem) shadow.getAdapter().getItem(0);
            MenuItem share = (MenuItem) shadow.getAdapter().getItem(1);
            assertEquals("Set as wallpaper", wallpaper.getTitle().toString());
            assertEquals(1, wallpaper.getGroupId());
            assertEquals(3, share.getGroupId());
            assertEquals(1, share.getItemId());

            // Choosing share starts a chooser titled Share using that wraps the ACTION_SEND
            // intent.
            shadow.clickOnItem(1);
            Intent chooser = shadowOf(grid).getNextStartedActivity();
            assertEquals("Share using", chooser.getStringExtra(Intent.EXTRA_TITLE));
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            // Cell 1 shares photo2.jpg, because asset photo numbers start at 1 while grid
            // positions start at 0.
            assertEquals(Uri.parse(PROVIDER + photo(i, 2)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToShare() throws Exception {
        for (int i = 0; i < GALLERIES.length; i++) {
            MivorioActivity grid = openGrid(i);
            // Swapped in after the grid is built, so the blank entry is read when sharing and not
            // while the cells are bound.
            EmptyPhotoEntry.give(grid, GALLERIES[i], 1);
            shadowOf(longPress(grid, 1)).clickOnItem(1);
            // No chooser may start for a blank entry; the gallery id serves as the failure
            // message.
            assertNull(GALLERIES[i], shadowOf(grid).getNextStartedActivity());
        }
    }

    @Test
    public void wallpaperWithStorageGrantedCopiesThePhotoAndOffersSetAs() throws Exception {
        // With the permission already granted, choosing the wallpaper item copies the photo at
        // once, with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        MivorioActivity grid = openGrid(0);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Watercolor Wallpapers");
        ShadowContentResolver media = shadowOf(grid.getContentResolver());

        // No MediaStore row yet: the copy is scanned, a row is inserted, the chooser gets it.
        shadowOf(longPress(grid, 1)).clickOnItem(0);
        File copy = new File(folder, "wallpaper.jpg");
        // Cell 1 is photo2.jpg, and the first copy takes the plain name wallpaper.jpg.
        assertArrayEquals(asset(photo(0, 2)), Files.readAllBytes(copy.toPath()));
        Intent scan = shadowOf(grid).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(copy.getPath(), scan.getData().getPath());
        assertEquals(copy.getPath(),
                media.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.Media.DATA));
        // The chooser must receive the URI of the newly inserted row, which has id 1.
        assertSetAs(grid, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1"));

        // A second copy takes the next free name; a row the scan already made is reused.
        media.setCursor(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                // Reports that a row exists, so the lookup for the copied file finds it and does
                // not insert one.
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return 0;
            }

            @Override
            public int getInt(int column) {
                // Every column reads 7, and that value becomes the row id in the Set as URI.
                return 7;
            }

            @Override
            public void close() {
            }
        });
        shadowOf(longPress(grid, 0)).clickOnItem(0);
        // wallpaper.jpg is already taken, so the second copy is named wallpaper1.jpg; cell 0 is
        // photo1.jpg.
        assertArrayEquals(asset(photo(0, 1)), Files.readAllBytes(new File(folder, "wallpaper1.jpg").toPath()));
        // Still only one insert, because the scripted row was reused.
        assertEquals(1, media.getInsertStatements().size());
        assertSetAs(grid, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"));
    }

    @Test
    public void wallpaperAsksForStorageAndTheGrantAppliesTheLongPressedPhoto() throws Exception {
        // Index 7 is the last gallery, 68037; no permission is granted in this test.
        MivorioActivity grid = openGrid(7);
        shadowOf(longPress(grid, 2)).clickOnItem(0);
        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // Request code 2 must match the code passed back to onRequestPermissionsResult below.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[] {WRITE}, request.requestedPermissions);
        // Robolectric records the system permission prompt as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(grid).getNextStartedActivity().getAction());

        // The user long-presses another photo's menu but dismisses it; the grant applies photo 3.
        longPress(grid, 0).dismiss();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // The result is delivered by hand, and the grid must still use the position saved at
        // request time: cell 2, which gives photo3.jpg, not the dismissed cell 0.
        grid.onRequestPermissionsResult(2, new String[] {WRITE}, new int[] {PackageManager.PERMISSION_GRANTED});
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Watercolor Wallpapers/wallpaper.jpg");
        assertArrayEquals(asset(photo(7, 3)), Files.readAllBytes(copy.toPath()));
        assertEquals("Set as", shadowOf(grid).getNextStartedActivity().getStringExtra(Intent.EXTRA_TITLE));
    }

    @Test
    public void whenARationaleIsDueItsDialogOkSendsTheRequest() throws Exception {
        // Forcing the rationale makes the grid show an explanation dialog before it requests
        // anything.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(WRITE, true);
        for (int i = 0; i < GALLERIES.length; i++) {
            MivorioActivity grid = openGrid(i);
            shadowOf(longPress(grid, 0)).clickOnItem(0);
            android.support.v7.app.AlertDialog dialog =
                    (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(grid.getString(R.string.file_save_permission_request),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Nothing has been requested yet, because the dialog comes first.
            assertNull(shadowOf(grid).getLastRequestedPermission());

            Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            assertEquals(grid.getString(android.R.string.ok), ok.getText().toString());
            ok.performClick();
            // Idles the main looper so work queued by the click runs before the request is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, shadowOf(grid).getLastRequestedPermission().requestCode);
        }
    }

    /** Starts home as the launcher does, chooses gallery i there and opens the grid it starts. */
    private static MivorioActivity openGrid(int i) throws Exception {
        // setupActivity takes home through create, start, resume and visible, so its list rows are
        // laid out.
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) home.findViewById(R.id.galleries);
        assertEquals("Gallery " + (i + 1), ((TextView) list.getChildAt(i)).getText().toString());
        // Clicking row i goes through MainActivity.onItemClick, which starts GALLERIES[i].
        shadowOf(list).performItemClick(i);
        Intent intent = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> grid =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Building from the started intent keeps its extras and flags, as a real launch would.
        MivorioActivity activity = (MivorioActivity) Robolectric.buildActivity(grid, intent).setup().get();
        // Lets work posted during onCreate, such as the delayed ad load, run before the test
        // inspects the grid.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View gridCell(Activity grid, int position) {
        return ((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(position);
    }

    /** The thumbnail at position, once Glide has decoded it on its own threads. */
    private static ImageView thumbnail(RecyclerView recycler, int position) throws InterruptedException {
        ImageView thumbnail = (ImageView) recycler.getChildAt(position).findViewById(R.id.thumbnail);
        // Polls up to 500 times at 10 ms, about 5 s, and idles the main looper each time so
        // Glide's result can be delivered on it.
        for (int tries = 0; tries < 500 && thumbnail.getDrawable() == null; tries++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(thumbnail.getDrawable());
        return thumbnail;
    }

    private static AlertDialog longPress(Activity grid, int position) {
        // Cleared first so getLatestAlertDialog cannot return a dialog from an earlier long press.
        ShadowAlertDialog.reset();
        // performLongClick returns true only when a listener handled the press.
        assertTrue(gridCell(grid, position).performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void assertSetAs(Activity grid, Uri row) {
        Intent chooser = shadowOf(grid).getNextStartedActivity();
        assertEquals("Set as", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The Set as chooser wraps ACTION_ATTACH_DATA, with the MediaStore row as its data.
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(row, attach.getData());
    }

    private static String photo(int gallery, int number) {
        String id = GALLERIES[gallery];
        // For example, photo(0, 2) gives Gallery175843/gallery_433481_451694_175843/photo2.jpg.
        return "Gallery" + id + "/gallery_433481_451694_" + id + "/photo" + number + ".jpg";
    }

    private static byte[] asset(String path) throws Exception {
        // Reads the expected bytes directly from the app's assets, to compare with the copies and
        // shares.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            return in.readAllBytes();
        }
    }
}
