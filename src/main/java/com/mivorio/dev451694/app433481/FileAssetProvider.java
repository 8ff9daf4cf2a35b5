/*
 * Serves files from the app's bundled assets through content URIs, so another app can read a photo
 * from a link such as the share URI built by the gallery activity. Each open and query call turns
 * the URI path into an asset name by dropping its leading slash. The shared AssetManager then
 * opens that asset as a file descriptor, which the open calls return and query uses to learn the
 * length. Every URI is reported as a JPEG, and inserts, updates and deletes change nothing.
 */
package com.mivorio.dev451694.app433481;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    private AssetManager assetManager;

    @Override
    public boolean onCreate() {
        // The AssetManager is fetched once here and reused by every open and query call, so
        // onCreate must run before any of them.
        assetManager = getContext().getAssets();
        return true;
    }

    /**
     * Formats the unable-to-open string resource with the URI, so the FileNotFoundException
     * message names the link that failed.
     */
    private static String buildErrorMessage(Uri fileUri) {
        return MivorioApplication
                .getInstance()
                .getString(R.string.unable_to_open_file, fileUri);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri,
                                         String mode) {
        // our shared assets don't expose ParcelFileDescriptors
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {

        // Dropping the leading slash turns the URI path into an asset name, e.g.
        // "/Gallery175843/a/b.jpg" becomes "Gallery175843/a/b.jpg".
        String filename =  uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            // openFd succeeds only for assets stored uncompressed in the package; a compressed or
            // absent asset raises an IOException, reported below as FileNotFoundException.
            return assetManager.openFd(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {

        // Same lookup as openAssetFile; the MIME filter and options are not consulted.
        String filename =  uri.getPath().substring(1);
        if (filename == null) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }

        try {
            return assetManager.openFd(filename);
        } catch (IOException ex) {
            throw new FileNotFoundException(buildErrorMessage(uri));
        }
    }

    @Override
    public String getType(Uri uri) {
        // Every URI gets the same type, whatever its file name.
        return "image/jpeg";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        String filename =  uri.getPath().substring(1);
        // A size of 0 means unknown, and in that case the SIZE column is left out of the cursor
        // entirely.
        long knownSize = 0;
        try {
            if (filename != null) {
                AssetFileDescriptor afd = assetManager.openFd(filename);
                if (afd != null) {
                    knownSize = afd.getLength();
                    try {
                        // The descriptor is needed only for its length, so it is closed at once,
                        // and a failed close is ignored.
                        afd.close();
                    } catch (IOException ignored) {
                    }

                }
            }
        } catch (IOException ignored) {
        }

        // Projection and row must stay in step: when the size is known SIZE is the second column,
        // so the row below puts knownSize second as well.
        final String[] OPENABLE_PROJECTION = (knownSize == 0) ?
                new String[] {
                        OpenableColumns.DISPLAY_NAME,
                        MediaStore.MediaColumns.MIME_TYPE,
                        MediaStore.MediaColumns.DATA
                }
                :
                new String[] {
                OpenableColumns.DISPLAY_NAME,
                OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
                }
                ;

        MatrixCursor cursor = new MatrixCursor(OPENABLE_PROJECTION);

        // The DATA column holds only the last path segment, e.g. "b.jpg", not a filesystem path.
        cursor.addRow((knownSize == 0) ?
                new Object[] { uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment() }
                :
                new Object[] { uri.getLastPathSegment(), knownSize, "image/jpeg", uri.getLastPathSegment() }
        );

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // The provider is not intended to be updatable.
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The provider is not intended to be insertable.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
