/*
 * Stand-in for the watch settings provider, which belongs to the system's settings app. Each URI
 * path holds rows of (key, value). An update stores every value it carries under its key, returns
 * the number of rows written and notifies observers of the URI. The launcher and tests register it
 * under SettingsContract.AUTHORITY.
 */
package com.google.android.clockwork.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class WatchSettingsProvider extends ContentProvider {

    private final Map<String, Map<String, Object>> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[] {"key", "value"});
        for (Map.Entry<String, Object> row : rows(uri).entrySet()) {
            cursor.addRow(new Object[] {row.getKey(), row.getValue()});
        }
        return cursor;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        Map<String, Object> rows = rows(uri);
        for (String key : values.keySet()) {
            Object value = values.get(key);
            rows.put(key, value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value);
        }
        if (values.size() > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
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

    private Map<String, Object> rows(Uri uri) {
        return mRows.computeIfAbsent(uri.getPath(), path -> new LinkedHashMap<>());
    }
}
