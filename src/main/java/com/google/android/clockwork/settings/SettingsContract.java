/*
 * Builds the watch settings provider's content URIs, each made of the content scheme, AUTHORITY
 * and one fixed path.
 */
package com.google.android.clockwork.settings;

import android.net.Uri;

/** The watch settings provider: each URI holds rows of (key, value). */
public final class SettingsContract {

    public static final String AUTHORITY = "com.google.android.wearable.settings";

    /**
     * uri reads AUTHORITY, a compile-time constant, so these fields get it whatever their order.
     */
    public static final Uri BLUETOOTH_URI = uri("bluetooth");
    public static final Uri SETUP_SKIPPED_URI = uri("setup_skipped");
    public static final Uri SYSTEM_INFO_URI = uri("system_info");
    public static final Uri SETUP_LOCALE_URI = uri("setup_locale");
    public static final Uri CHECKIN_URI = uri("checkin");
    public static final Uri OEM_URI = uri("oem");
    public static final Uri RETAIL_MODE_URI = uri("retail_mode");

    private SettingsContract() {
    }

    private static Uri uri(String path) {
        // Once an authority is set, Uri.Builder makes the path absolute, so "oem" becomes "/oem".
        return new Uri.Builder().scheme("content").authority(AUTHORITY).path(path).build();
    }
}
