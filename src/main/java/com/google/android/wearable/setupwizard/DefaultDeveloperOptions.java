/*
 * Answers whether developer options are on by reading the global development-settings flag through
 * the resolver it was given.
 */
package com.google.android.wearable.setupwizard;

import android.content.ContentResolver;
import android.provider.Settings;

/** Reads the platform's developer options setting. */
public class DefaultDeveloperOptions implements DeveloperOptions {

    private final ContentResolver mContentResolver;

    public DefaultDeveloperOptions(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public boolean areDeveloperOptionsEnabled() {
        // A missing setting falls back to 0 and counts as off; any nonzero value counts as on.
        return Settings.Global.getInt(mContentResolver,
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) != 0;
    }
}
