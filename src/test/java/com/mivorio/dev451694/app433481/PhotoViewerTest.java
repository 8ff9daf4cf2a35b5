/*
 * Drives each gallery's photo viewer under Robolectric the way a user reaches it: open builds a
 * gallery grid activity, taps a thumbnail and starts the viewer from the intent that tap produced.
 * Helpers then read pages out of the ViewPager, pick toolbar or long-press menu entries, and check
 * the intents the viewer starts: a chooser around ACTION_SEND for sharing, and a chooser around
 * ACTION_ATTACH_DATA after a storage permission round for wallpapers. Each step that posts work is
 * followed by idling the main looper. Every assertion helper consumes the next started activity,
 * so calls must follow the order in which the viewer starts things.
 */
package com.mivorio.dev451694.app433481;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /**
     * Storage permission the viewer is expected to ask for before copying a photo for use as
     * wallpaper.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Base of the content URI a share is expected to carry; assertShared appends the asset path to
     * it.
     */
    private static final String PROVIDER = "content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/";
    /**
     * Gallery ids: open turns each into a class name such as Gallery175843, and the tests that
     * cover every viewer loop over this list.
     */
    private static final String[] IDS = {"175843", "175844", "53746", "53747", "53748", "53749", "53750", "68037"};

    /**
     * Source of the resources, assets and package manager whose shadows the tests read and
     * configure.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, whether it passed or failed.
        GlideReset.tearDown();
    }

    /** Opens the gallery's grid and taps the thumbnail at index: the viewer starts from that tap. */
    private ActivityController<Activity> open(String id, int index) throws Exception {
        // For id 175843 this names the class <package>.Gallery175843; Class.forName fails the test
        // if no such activity exists.
        String gallery = getClass().getPackage().getName() + ".Gallery" + id;
        Activity grid = Robolectric.buildActivity(Class.forName(gallery).asSubclass(Activity.class)).setup().get();
        // Idling lets the RecyclerView lay out its rows; getChildAt returns null for an index past
        // the laid-out children, which then fails with a NullPointerException.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RecyclerView) grid.findViewById(R.id.recycler)).getChildAt(index).performClick());
        // The tap's own intent, extras included, is reused below so the viewer starts as it would
        // after a real tap.
        Intent tap = shadowOf(grid).getNextStartedActivity();
        // The viewer class is expected to be the grid's name plus _Content, for example
        // Gallery175843_Content.
        assertEquals(gallery + "_Content", tap.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        Class<Activity> viewer = (Class<Activity>) Class.forName(tap.getComponent().getClassName());
        ActivityController<Activity> controller = Robolectric.buildActivity(viewer, tap).setup();
        // Idled again so the pager has built its pages before callers inspect them.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Picks an item of the Toolbar's options menu. */
    private static void pick(Activity activity, int id) {
        // The menu is read from the Toolbar view; performIdentifierAction returns false when no
        // item with that id exists or none handles it, which fails the assertion.
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.performIdentifierAction(id, 0));
        // Idling runs whatever the handler posted before the caller checks for a dialog or a
        // started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager pager(Activity activity) {
        return (ViewPager) activity.findViewById(R.id.pager);
    }

    private static View page(Activity activity, int index) {
        ViewPager pager = pager(activity);
        // The adapter's item for the index is cast to Fragment, so the pager must hold fragments;
        // the page is that fragment's view.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, index)).getView();
    }

    private String[] array(String id, String kind) {
        // The resource name is built from id and kind: id 175843 with kind titles looks up the
        // array Gallery175843_photo_titles. An unknown name gives id 0, and getStringArray then
        // throws Resources.NotFoundException.
        return app.getResources().getStringArray(app.getResources().getIdentifier(
                "Gallery" + id + "_photo_" + kind, "array", app.getPackageName()));
    }

    private static String assetPath(String id, int index) {
        // Index is zero-based while file names start at 1: id 53746 with index 0 gives
        // Gallery53746/gallery_433481_451694_53746/photo1.jpg.
        return "Gallery" + id + "/gallery_433481_451694_" + id + "/photo" + (index + 1) + ".jpg";
    }

    /** Checks the page shows its photo, title and caption, with the caption area as given. */
    private void assertPage(Activity activity, String id, int index, int captionVisibility) throws Exception {
        View page = page(activity, index);
        assertEquals(array(id, "titles")[index], ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals(array(id, "captions")[index], ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        assertEquals(captionVisibility, page.findViewById(R.id.caption_area).getVisibility());
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // The photo is set only after posted work runs, so this sleeps and idles up to 200 times,
        // about 2 seconds at 10 ms each, and stops as soon as a drawable is set; a page that never
        // gets one reaches assertSame with null.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The drawable is the one ImageCache holds for this page's asset.
        assertSame(ImageCache.getInstance(app).loadDrawable(assetPath(id, index), null), photo.getDrawable());
    }

    private static Intent chosen(Activity activity, String action) {
        // The viewer is expected to wrap its intent in a chooser; the inner intent comes from
        // EXTRA_INTENT, so a direct start without a chooser fails here.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, intent.getAction());
        return intent;
    }

    private static byte[] read(InputStream in) throws Exception {
        // try-with-resources on an existing variable closes the stream after reading, even when
        // reading throws.
        try (in) {
            return in.readAllBytes();
        }
    }

    /** Checks the viewer offered wallpaper[suffix].jpg, a copy of the page's photo, to "Set as". */
    private void assertWallpaperOffered(Activity activity, String id, int index, String suffix) throws Exception {
        Intent attach = chosen(activity, Intent.ACTION_ATTACH_DATA);
        // The attach intent must point at a row under the external images collection.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
        // The copy is expected under Pictures/Watercolor Wallpapers, and its bytes must equal the
        // asset's bytes exactly.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Watercolor Wallpapers/wallpaper" + suffix + ".jpg");
        assertArrayEquals(read(app.getAssets().open(assetPath(id, index))), read(new FileInputStream(copy)));
    }

    /** Checks the storage rationale is showing, and presses its OK. */
    private void okRationale() {
        // The rationale is expected as the latest dialog, a support-library AlertDialog whose
        // message is the file_save_permission_request string.
        android.support.v7.app.AlertDialog rationale = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.file_save_permission_request),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the repeated permission request start, and answer then consumes it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Checks storage was asked for with request code 2, and answers as the user would. */
    private static void answer(Activity activity, int result) {
        // The viewer is expected to use request code 2 for its storage request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The request shows up as a started activity with ACTION_REQUEST_PERMISSIONS; the answer
        // is sent back as that activity's result, with the permission names and grant results as
        // extras.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.getAction());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private void assertShared(Activity activity, String id, int index) {
        // A share is expected as image/jpeg, with EXTRA_STREAM equal to PROVIDER followed by the
        // page's asset path.
        Intent send = chosen(activity, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        assertEquals(Uri.parse(PROVIDER + assetPath(id, index)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Long-presses the page's photo and picks the context menu entry of the given group. */
    private static void longPress(Activity activity, int index, int group) {
        assertTrue(page(activity, index).findViewById(R.id.photo).performLongClick());
        // The context menu is expected as the latest AlertDialog, and its list rows are read as
        // MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entries are matched by group id rather than position; the tests use group 1 for the
        // wallpaper entry and group 3 for sharing. Only the first match is clicked.
        for (int i = 0; i < items.getCount(); i++) {
            if (((android.view.MenuItem) items.getItemAtPosition(i)).getGroupId() == group) {
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no context menu entry of group " + group);
    }

    @Test
    public void opensOnTheTappedPageWithItsPhotoAndHiddenCaptionsThatSurviveRecreation() throws Exception {
        // Tapping thumbnail 1 must open the pager on page 1 with its caption area GONE.
        ActivityController<Activity> controller = open("175843", 1);
        assertEquals(1, pager(controller.get()).getCurrentItem());
        assertPage(controller.get(), "175843", 1, View.GONE);

        // recreate destroys the activity and rebuilds it from saved state; the current page and
        // the hidden captions must come back unchanged.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager(controller.get()).getCurrentItem());
        assertPage(controller.get(), "175843", 1, View.GONE);
    }

    @Test
    public void swipingWalksThePhotosAndReappliesTheCaptionsState() throws Exception {
        Activity activity = open("175843", 0).get();
        ViewPager pager = pager(activity);
        // The margin is 16 dp converted to pixels and truncated: at density 2.625 that is 42.
        assertEquals((int) (16 * app.getResources().getDisplayMetrics().density), pager.getPageMargin());
        // The page count comes from the gallery's files array; each photo is visited once, jumping
        // without a smooth scroll.
        for (int i = 0; i < array("175843", "files").length; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertPage(activity, "175843", i, View.GONE);
        }

        // Pages showing a stale state are brought back to it when the pager selects and scrolls
        // to them: the selected page and the one after it.
        pager.setCurrentItem(0, false);
        ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, 1)).setCaptionsVisible(true, false);
        ((PhotoViewerFragment) pager.getAdapter().instantiateItem(pager, 2)).setCaptionsVisible(true, false);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.caption_area).getVisibility());
        assertEquals(View.GONE, page(activity, 2).findViewById(R.id.caption_area).getVisibility());
    }

    @Test
    public void setAsWallpaperAsksForStorageThenOffersTheCopiedPhoto() throws Exception {
        // Page 2 is used so the copied file can be compared with photo3.jpg.
        Activity activity = open("175843", 2).get();
        // A MediaStore that takes rows by file path, as before Android 10.
        ShadowContentResolver.registerProviderInternal("media", null);

        pick(activity, R.id.set_as_wallpaper);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // After a denial nothing may be started, so no chooser follows.
        assertNull(shadowOf(activity).getNextStartedActivity());
        pick(activity, R.id.set_as_wallpaper);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The first copy made in a test is expected as wallpaper.jpg, with no suffix.
        assertWallpaperOffered(activity, "175843", 2, "");

        // After a denial the rationale comes first; its OK asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // Group 1 is the long-press wallpaper entry; this second copy is expected as
        // wallpaper1.jpg.
        longPress(activity, 2, 1);
        okRationale();
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertWallpaperOffered(activity, "175843", 2, "1");
    }

    @Test
    public void shareOffersThePhotoThroughTheAssetProvider() throws Exception {
        Activity activity = open("175843", 1).get();
        android.view.Menu menu = ((android.support.v7.widget.Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // This gallery's toolbar is expected to show the share item with the share icon and to
        // have no captions item.
        assertEquals(R.drawable.ic_share_black_24dp, shadowOf(menu.findItem(R.id.share).getIcon()).getCreatedFromResId());
        assertNull(menu.findItem(R.id.captions));
        pick(activity, R.id.share);
        assertShared(activity, "175843", 1);

        // Group 3 is the long-press share entry, and it must produce the same share intent as the
        // toolbar item.
        longPress(activity, 1, 3);
        assertShared(activity, "175843", 1);
    }

    @Test
    public void anEmptyPhotoEntryIsNoPhotoToShare() throws Exception {
        // For every gallery, after EmptyPhotoEntry.give for page 1, sharing must start no
        // activity; the gallery id is the failure message.
        for (String id : IDS) {
            Activity activity = open(id, 1).get();
            EmptyPhotoEntry.give(activity, id, 1);
            pick(activity, R.id.share);
            assertNull(id, shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void upReturnsHomeFromEveryViewer() throws Exception {
        for (String id : IDS) {
            Activity activity = open(id, 0).get();
            // Up must be enabled on the support action bar; pressing it must start MainActivity
            // with FLAG_ACTIVITY_CLEAR_TOP and finish the viewer.
            int options = ((android.support.v7.app.AppCompatActivity) activity).getSupportActionBar().getDisplayOptions();
            assertTrue(id, (options & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void everyOtherViewerShowsSharesAndSetsItsPage() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null);
        // The rationale flag is set once before the loop, so every viewer here shows the rationale
        // before its permission request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        // The loop starts at index 1; the first gallery is exercised by the tests above.
        for (int i = 1; i < IDS.length; i++) {
            String id = IDS[i];
            ActivityController<Activity> controller = open(id, 2);
            assertEquals(id, 2, pager(controller.get()).getCurrentItem());
            assertPage(controller.get(), id, 2, View.GONE);
            // Recreating checks that each viewer keeps page 2 and its hidden captions across saved
            // state.
            controller.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            Activity activity = controller.get();
            assertPage(activity, id, 2, View.GONE);

            pick(activity, R.id.share);
            assertShared(activity, id, 2);
            longPress(activity, 2, 3);
            assertShared(activity, id, 2);
            pick(activity, R.id.set_as_wallpaper);
            okRationale();
            answer(activity, PackageManager.PERMISSION_GRANTED);
            // Copies pile up within this test, so the expected suffix grows with i: i=1 gives
            // wallpaper.jpg, i=2 gives wallpaper1.jpg and i=3 gives wallpaper2.jpg.
            assertWallpaperOffered(activity, id, 2, i == 1 ? "" : String.valueOf(i - 1));
        }
    }

    @Test
    public void withNoAppForTheChooserEveryViewerOpensTheWallpaperPicker() throws Exception {
        ShadowContentResolver.registerProviderInternal("media", null);
        // Granting storage up front means no permission request comes before the wallpaper intent.
        shadowOf(app).grantPermissions(WRITE);
        // With activity checking on, Robolectric throws ActivityNotFoundException for a start that
        // nothing resolves; the only activity registered is the picker, for ACTION_SET_WALLPAPER
        // in the default category.
        shadowOf(app).checkActivities(true);
        android.content.ComponentName picker = new android.content.ComponentName("com.example.picker", "Picker");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(picker);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SET_WALLPAPER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(picker, filter);
        for (String id : IDS) {
            Activity activity = open(id, 0).get();
            pick(activity, R.id.set_as_wallpaper);
            // Each viewer is expected to fall back to ACTION_SET_WALLPAPER instead of the chooser.
            assertEquals(id, Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
        }
    }
}
