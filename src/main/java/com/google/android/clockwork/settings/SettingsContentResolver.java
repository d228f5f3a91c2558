/*
 * Declares typed reads, an equality check and an int write against a settings URI addressed by a
 * string key. Code can depend on this type instead of a ContentResolver directly.
 */
package com.google.android.clockwork.settings;

import android.net.Uri;

/**
 * A {@link android.content.ContentResolver} with extra functionality for interacting with settings
 * provider, which can be useful when doing dependency injection.
 */
public interface SettingsContentResolver {
  /**
   * defValue is what the caller gets back when the key cannot be read.
   */
  int getIntValueForKey(Uri queryUri, String key, int defValue);

  long getLongValueForKey(Uri queryUri, String key, long defValue);

  boolean queryIsValueEqualsForKey(Uri queryUri, String key, int value);

  boolean putIntValueForKey(Uri queryUri, String key, int value);
}
