package com.google.android.wearable.setupwizard;

import android.content.ContentResolver;
import android.os.SystemProperties;
import android.provider.Settings;

import com.google.android.clockwork.common.logging.LoggingUtils;

/** Small helpers shared by the setup steps. */
public final class Utils {

    private Utils() {
    }

    public static void logDebug(String tag, String message) {
        LoggingUtils.logDebugOrNotUser(tag, "%s", message);
    }

    /**
     * Whether a setup already ran to its end on this watch: the exit step marks the user's setup
     * complete (ProvisioningFlagsLifecycleCallback).
     */
    public static boolean isPreviouslySetup(ContentResolver contentResolver) {
        return Settings.Secure.getInt(contentResolver, "user_setup_complete", 0) == 1;
    }

    /** Whether the OEM locked this unit into retail mode. */
    public static boolean isDeviceLockedInRetail() {
        return SystemProperties.getBoolean("ro.retaildemo.locked", false);
    }
}
