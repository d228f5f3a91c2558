/*
 * Stand-in for the services framework's Gservices provider: keeps the flags its server sets
 * (written here through update, key to value) and answers a query for the key in selectionArgs
 * with the row (key, value). The launcher and tests register it under Gservices.CONTENT_URI.
 */
package com.google.android.gsf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class GservicesProvider extends ContentProvider {

    private final Map<String, String> mValues = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (String key : selectionArgs) {
            if (mValues.containsKey(key)) {
                cursor.addRow(new Object[] {key, mValues.get(key)});
            }
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        for (String key : values.keySet()) {
            mValues.put(key, values.getAsString(key));
        }
        return values.size();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
