package com.google.android.clockwork.common.emulator;

import android.os.SystemProperties;

/** Tells whether the watch is the emulator. */
public final class EmulatorUtil {

    private EmulatorUtil() {
    }

    public static boolean inEmulator() {
        return SystemProperties.getBoolean("ro.kernel.qemu", false);
    }
}
