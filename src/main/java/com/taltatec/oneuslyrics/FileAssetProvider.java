/*
 * Serves files bundled in the app's assets to other apps through read-only content URIs. The URI
 * path minus its leading slash is the asset path, so a URI ending in
 * /Gallery203858/gallery_2/a.jpg opens asset Gallery203858/gallery_2/a.jpg. onCreate caches the
 * AssetManager, which query and both open methods share. query reports the name, size and type,
 * and openAssetFile and openTypedAssetFile return a descriptor into the asset. Insert, update and
 * delete change nothing.
 */
package com.taltatec.oneuslyrics;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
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
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever the asset's extension.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] cols;
        long fsize = 0L;

        String path = uri.getPath().substring(1);
        if (path != null) {
            AssetFileDescriptor fd = null;
            try {
                // The length of the descriptor is the asset size; openFd throws an IOException for
                // a missing asset or one stored compressed, which leaves fsize at 0.
                fd = assetManager.openFd(path);
                if (fd != null) {
                    fsize = fd.getLength();
                }
            } catch (IOException e) {
                // size stays unknown
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException ioe) {
                        // ignored
                    }
                }
            }
        }
        // A size of 0 means the asset could not be measured or is empty; in both cases the SIZE
        // column is left out rather than reported as 0.
        if (fsize == 0L) {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        } else {
            cols = new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
        }
        final MatrixCursor result = new MatrixCursor(cols);

        // Row values must follow the column order chosen above; DISPLAY_NAME and DATA both carry
        // the last path segment, such as a.jpg.
        if (fsize == 0L) {
            // unknown size
            result.addRow(new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment(),});
        } else {
            // known size
            result.addRow(new Object[]{uri.getLastPathSegment(), fsize, "image/jpeg", uri.getLastPathSegment()});
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            // The caller owns the returned descriptor and must close it; any IOException becomes
            // the FileNotFoundException the signature declares.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypes, Bundle opts)
            throws FileNotFoundException {
        String path = uri.getPath().substring(1);
        if (path == null) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
        try {
            // Ignores the requested MIME types and opts, and opens the asset just as openAssetFile
            // does.
            return assetManager.openFd(path);
        } catch (IOException e) {
            throw new FileNotFoundException(buildOpenErrorMessage(uri));
        }
    }

    private static String buildOpenErrorMessage(Uri uri) {
        Context ctx = AndromoApplication.getInstance();
        return ctx.getString(R.string.unable_to_open_file, uri);
    }
}
