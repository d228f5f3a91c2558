package com.google.android.clockwork.common.os;

import android.os.Build;

/** Facts about the build the watch runs. */
public final class BuildUtils {

    public static final boolean IS_USER_BUILD = "user".equals(Build.TYPE);

    private BuildUtils() {
    }
}
