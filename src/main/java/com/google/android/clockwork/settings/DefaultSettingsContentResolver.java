/*
 * Reads and writes settings through an Android ContentResolver. A lookup queries every row at a
 * URI and scans for the row whose "key" column matches, then reads its "value" column. The int,
 * long and equality lookups share this scan and differ only in how the value is read and what
 * comes back when nothing matches.
 */
package com.google.android.clockwork.settings;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.base.Preconditions;

/** A {@link SettingsContentResolver} that just wraps a real Android ContentResolver instance. */
public final class DefaultSettingsContentResolver implements SettingsContentResolver {

  private final ContentResolver mContentResolver;

  public DefaultSettingsContentResolver(ContentResolver contentResolver) {
    // Null is rejected at construction so that every later call can use the resolver without
    // checking it.
    mContentResolver = Preconditions.checkNotNull(contentResolver);
  }

  @Override
  public int getIntValueForKey(Uri queryUri, String key, int defValue) {
    // Fetches every row at the URI with no selection and filters in Java; if a key appears more
    // than once, the first matching row wins.
    Cursor cursor = mContentResolver.query(queryUri, null, null, null, null);
    if (cursor != null) {
      try {
        int keyCol = cursor.getColumnIndex("key");
        int valCol = cursor.getColumnIndex("value");
        while (cursor.moveToNext()) {
          String k = cursor.getString(keyCol);
          if (key.equals(k)) {
            return cursor.getInt(valCol);
          }
        }
      } finally {
        // The finally block closes the cursor on both the early return and the fall-through.
        cursor.close();
      }
    }
    // Returned both when the query yields no cursor and when no row carries the key.
    return defValue;
  }

  @Override
  public long getLongValueForKey(Uri queryUri, String key, long defValue) {
    Cursor cursor = mContentResolver.query(queryUri, null, null, null, null);
    if (cursor != null) {
      try {
        int keyCol = cursor.getColumnIndex("key");
        int valCol = cursor.getColumnIndex("value");
        while (cursor.moveToNext()) {
          String k = cursor.getString(keyCol);
          if (key.equals(k)) {
            return cursor.getLong(valCol);
          }
        }
      } finally {
        cursor.close();
      }
    }
    return defValue;
  }

  /** Returns 1 if there's a match, 0 if not, and -1 if we failed to query settings. */
  public int queryIsValueEqualsForKeyStrict(Uri queryUri, String key, int value) {
    Cursor cursor = mContentResolver.query(queryUri, null, null, null, null);
    if (cursor != null) {
      try {
        int keyCol = cursor.getColumnIndex("key");
        int valCol = cursor.getColumnIndex("value");
        while (cursor.moveToNext()) {
          String k = cursor.getString(keyCol);
          if (key.equals(k)) {
            // If we found the right key, then stop iteration and set the return value.
            return cursor.getInt(valCol) == value ? 1 : 0;
          }
        }
      } finally {
        cursor.close();
      }
    }
    // Reached both for a null cursor and for a cursor with no row for the key, so either case
    // yields -1. A 0 comes only from a matching key whose value differs.
    return -1;
  }

  @Override
  public boolean queryIsValueEqualsForKey(Uri queryUri, String key, int value) {
    // Collapses the three-way result: a missing key or a failed query reads as false, the same as
    // a mismatch.
    return (queryIsValueEqualsForKeyStrict(queryUri, key, value) == 1);
  }

  @Override
  public boolean putIntValueForKey(Uri queryUri, String key, int value) {
    ContentValues values = new ContentValues();
    values.put(key, value);
    // Uses the key as the column name and reports success when the provider says at least one row
    // changed.
    return mContentResolver.update(queryUri, values, null, null) != 0;
  }
}
