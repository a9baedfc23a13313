package com.dalverix.android.sap.contentproviders;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.util.FileStorageUtils;

import java.io.File;
import java.io.FileNotFoundException;

public class FileContentProvider extends ContentProvider {
    private static final String LOG_TAG = "FileContentProvider";

    public static Uri CONTENT_URI = Uri.parse(
            "content://com.dalverix.android.sap.contentproviders.filecontentprovider");

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * The decoded path of the uri has to be the full file path of the file.
     * Returns null if the file cannot be opened.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Flags are OR-ed together, so "rw" sets both the read and the write bits, which together
        // equal MODE_READ_WRITE; "+" adds append on top.
        int modeValue = 0;

        if (mode.contains("w")) {
            modeValue |= ParcelFileDescriptor.MODE_WRITE_ONLY;
        }

        if (mode.contains("r")) {
            modeValue |= ParcelFileDescriptor.MODE_READ_ONLY;
        }

        if (mode.contains("+")) {
            modeValue |= ParcelFileDescriptor.MODE_APPEND;
        }

        ParcelFileDescriptor pfd;
        try {
            Logger.v(LOG_TAG, "opening file " + uri.getLastPathSegment());
            // The decoded URI path is used directly as the filesystem path; the authority plays no
            // part in locating the file.
            pfd = ParcelFileDescriptor.open(new File(uri.getPath()), modeValue);
        } catch (FileNotFoundException e) {
            Logger.e(LOG_TAG, "error opening file", e);
            // Open failures are logged and reported as null instead of rethrowing
            // FileNotFoundException.
            pfd = null;
        }
        return pfd;
    }

    /**
     * Query for a given URI. A single row describing the file at the uri's
     * path is returned. Following the list of fields which can be used in the
     * projection (all of them are used if no projection is given):
     * 
     * - _size - _data - mime_type - _display_name
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        if (uri != null) {
            if (projection == null || projection.length == 0)
            {
                // If the projection is not set we define a generic projection. 
                // Otherwise the code below will fail.
                projection = new String[] { new String("_data"), new String("mime_type"),
                        new String("_display_name"), new String("_size") };
            }
            cursor = new MatrixCursor(projection);
            // Exactly one row is produced, and values are added in projection order, so every
            // column must get exactly one add.
            MatrixCursor.RowBuilder builder = cursor.newRow();

            File attachmentFile;
            for (String s : projection) {
                if ("_data".equals(s)) {
                    builder.add(uri.getPath());
                } else if ("mime_type".equals(s)) {
                    // The MIME type is derived from the encoded path, while the other columns use
                    // decoded values.
                    builder.add(FileStorageUtils.getMimeTypeFromFilePath(uri.getEncodedPath()));
                } else if ("_display_name".equals(s)) {
                    builder.add(uri.getLastPathSegment());
                } else if ("_size".equals(s)) {
                    // size is only available for an existing regular file
                    attachmentFile = new File(uri.getPath());
                    if (attachmentFile.exists() && attachmentFile.isFile())
                        builder.add(attachmentFile.length());
                    else
                        builder.add(null);
                } else {
                    // Unknown column names still take a null so later values stay aligned with
                    // their columns.
                    builder.add(null);
                }
            }
        }
        // A null uri yields a null cursor rather than an empty one.
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
