/*
 * Debug logging that always emits on non-user builds, but on user builds only when the tag is
 * enabled for DEBUG.
 */
package com.google.android.clockwork.common.logging;

import android.os.Build;
import android.util.Log;

import com.google.errorprone.annotations.FormatMethod;
import com.google.errorprone.annotations.FormatString;

/**
 * Utilities pertaining to logging.
 */
public final class LoggingUtils {
    private LoggingUtils() {}

    /** Logs a formatted debug message with the specified tag, if isLoggable() or not user. */
    @FormatMethod
    public static void logDebugOrNotUser(
            String tag, @FormatString String format, Object... args) {
        // Example: on a user build with the tag below DEBUG, the format is never applied and
        // nothing is logged.
        if (!Log.isLoggable(tag, Log.DEBUG) && isUserBuild()) {
            return;
        }

        Log.d(tag, String.format(format, args));
    }

    private static boolean isUserBuild() {
        return Build.TYPE.equals("user");
    }
}
