/*
 * Stand-in for the maker's remote event logger: one local CwEventLogger per process.
 */
package com.google.android.clockwork.common.logging;

import android.content.Context;

public final class ClearcutCwEventLogger {

    private static CwEventLogger sInstance;

    private ClearcutCwEventLogger() {
    }

    public static synchronized CwEventLogger getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CwEventLogger();
        }
        return sInstance;
    }
}
