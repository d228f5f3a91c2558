package com.google.android.clockwork.settings.utils;

import com.google.android.clockwork.settings.SettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;

/** Whether the watch runs as a store demo unit. */
public final class RetailModeUtil {

    private RetailModeUtil() {
    }

    public static boolean isInRetailMode(SettingsContentResolver settings) {
        return settings.getIntValueForKey(SettingsContract.RETAIL_MODE_URI, "retail_mode", 0) == 1;
    }
}
