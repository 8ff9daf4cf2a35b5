/*
 * Checks through the ContentResolver that the app's asset provider serves a bundled asset under
 * its content URI. A shared URI must return the same bytes as the AssetManager, the type
 * image/jpeg, and a one-row cursor with the display name and size. A missing asset must fail to
 * open with the app's own message naming the URI, while its query still returns a row with the
 * name and no size.
 */
package com.mivorio.dev451694.app433481;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String ASSET = "Gallery175843/gallery_433481_451694_175843/photo1.jpg";
    /**
     * The asset path is appended as it is to this authority, so the URI path mirrors the path
     * inside the assets folder.
     */
    private static final String BASE = "content://com.mivorio.dev451694.app433481.provider.FileAssetProvider/";

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void sharedUriReadsTheAssetAndDescribesIt() throws Exception {
        byte[] asset = readAll(RuntimeEnvironment.getApplication().getAssets().open(ASSET));
        Uri uri = Uri.parse(BASE + ASSET);

        // The bytes read through the provider must match those read directly from the assets, byte
        // for byte.
        assertArrayEquals(asset, readAll(resolver.openInputStream(uri)));
        assertEquals("image/jpeg", resolver.getType(uri));
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("photo1.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // SIZE must equal the asset's byte count, taken from the direct read above.
        assertEquals(asset.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
    }

    @Test
    public void missingAssetIsReportedWithItsUri() throws Exception {
        Uri uri = Uri.parse(BASE + "Gallery175843/missing.jpg");
        try {
            resolver.openInputStream(uri);
            fail();
        } catch (FileNotFoundException ex) {
            // The expected message is the unable_to_open_file string formatted with the requested
            // URI.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri),
                    ex.getMessage());
        }
        // Without a size, the row keeps its name and type and leaves SIZE out.
        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        // getColumnIndex returns -1 when the cursor has no such column.
        assertEquals(-1, cursor.getColumnIndex(OpenableColumns.SIZE));
        assertEquals("missing.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        cursor.close();
    }

    private static byte[] readAll(InputStream in) throws Exception {
        // Try-with-resources on an existing variable closes the stream even when reading fails.
        try (in) {
            return in.readAllBytes();
        }
    }
}
