/*
 * Works out which Bluetooth mode the watch uses (0 unknown, 1 non-alt, 2 alt) and keeps the answer
 * in memory after the first lookup. The emulator, a monkey or test harness, a skipped setup and
 * retail mode all force mode 1. Otherwise the "bluetooth_mode" value is read from the Bluetooth
 * settings URI. getBluetoothModeStrict builds on getBluetoothMode and turns an unknown result into
 * an exception, except on user builds. setBluetoothMode updates the cached mode under the lock and
 * then stores it in settings.
 */
package com.google.android.clockwork.settings.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.google.android.clockwork.common.emulator.EmulatorUtil;
import com.google.android.clockwork.common.suppliers.LazyContextSupplier;
import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;

import javax.annotation.concurrent.GuardedBy;

/**
 * BluetoothModeHelper can be used for getting the appropriate bluetooth mode.
 */
public final class DefaultBluetoothModeManager implements BluetoothModeManager {
    /**
     * Shared instance, built from a Context on first request; tests use the package-visible
     * constructor to supply their own resolver and Environment.
     */
    public static final LazyContextSupplier<BluetoothModeManager> INSTANCE =
            new LazyContextSupplier<BluetoothModeManager>(
                    new LazyContextSupplier.InstanceCreator<BluetoothModeManager>() {
                        @Override
                        public BluetoothModeManager createNewInstance(Context context) {
                            return new DefaultBluetoothModeManager(
                                    new DefaultSettingsContentResolver(context.getContentResolver()),
                                    new DefaultEnvironment());
                        }
                    },
                    "BluetoothModeManager");

    private static final String TAG = "BluetoothModeManager";

    /**
     * Wraps the static platform checks so that tests can stub them.
     */
    interface Environment {
        boolean isRunningInTestHarness();
        boolean isUserAMonkey();
        boolean isDeviceOnUserBuild();
    }

    private static final class DefaultEnvironment implements Environment {
        @Override
        public boolean isRunningInTestHarness() {
            return ActivityManager.isRunningInTestHarness();
        }

        @Override
        public boolean isUserAMonkey() {
            return ActivityManager.isUserAMonkey();
        }

        @Override
        public boolean isDeviceOnUserBuild() {
            // Only the exact build type "user" counts; any other type makes getBluetoothModeStrict
            // throw when the mode is unknown.
            return Build.TYPE.equals("user");
        }
    }

    /**
     * Guards both cached ints; wasSetupSkipped assumes its caller already holds this lock.
     */
    private final Object mLock = new Object();
    // 0 = unknown, 1 = non-alt, 2 = alt
    @GuardedBy("mLock")
    private int mBluetoothMode = 0;
    // 0 = not yet read
    @GuardedBy("mLock")
    private int mSetupSkipped = 0;
    private final SettingsContentResolver mSettings;
    private final Environment mEnvironment;

    @VisibleForTesting
    DefaultBluetoothModeManager(
            SettingsContentResolver settingsContentResolver, Environment environment) {
        mSettings = settingsContentResolver;
        mEnvironment = environment;
    }

    /**
     * Determine what version of bluetooth we are using for communication.
     *
     * @return the bluetooth mode, 0 if unknown
     */
    @Override
    public int getBluetoothMode() {
        synchronized (mLock) {
            // Only 0 triggers a lookup, so once a nonzero mode is cached, later changes to the
            // setting are not seen here unless setBluetoothMode is called.
            if (mBluetoothMode == 0) {
                // Use NON_ALT mode in the emulator, when running in test harness (e.g. CTS), a monkey,
                // when setup was skipped, or when in retail mode. Otherwise read the setting.
                if (EmulatorUtil.inEmulator() || shouldBypassForTesting() || wasSetupSkipped() ||
                        RetailModeUtil.isInRetailMode(mSettings)) {
                    mBluetoothMode = 1;
                } else {
                    // A missing setting yields 0, which leaves the cache unknown, so the next call
                    // repeats the whole check.
                    mBluetoothMode = mSettings.getIntValueForKey(SettingsContract.BLUETOOTH_URI,
                            "bluetooth_mode", 0);
                }
                return mBluetoothMode;
            }
            return mBluetoothMode;
        }
    }

    @Override
    public int getBluetoothModeStrict() {
        // Example: mode 0 on a user build logs a warning and returns 1, while on any other build
        // type it throws IllegalStateException.
        int mode = getBluetoothMode();
        // Treat an unknown bluetooth mode like NON_ALT BLE on user builds
        if (mode == 0) {
            if (!mEnvironment.isDeviceOnUserBuild()) {
                throw new IllegalStateException("Bluetooth mode should not be unknown");
            } else {
                Log.w(TAG, "Bluetooth mode unknown.  Assuming non_alt");
                return 1;
            }
        } else {
            return mode;
        }
    }

    /**
     * Update what version of bluetooth we are using for communication.
     *
     * @param isAltMode whether Alt Mode is enabled
     */
    @Override
    public void setBluetoothMode(boolean isAltMode) {
        int mode;
        synchronized (mLock) {
            Log.d(TAG, "Updating Alt mode to: " + isAltMode + " while Bluetooth mode is: "
                    + mBluetoothMode);

            // true maps to 2 (alt) and false to 1 (non-alt), so this method never stores 0.
            mode = isAltMode ? 2 : 1;
            mBluetoothMode = mode;
        }
        // The settings write happens after the lock is released, so readers may see the new cached
        // mode before it is stored.
        mSettings.putIntValueForKey(SettingsContract.BLUETOOTH_URI, "bluetooth_mode", mode);
    }

    private boolean shouldBypassForTesting() {
        return mEnvironment.isUserAMonkey() || mEnvironment.isRunningInTestHarness();
    }

    @GuardedBy("mLock")
    private boolean wasSetupSkipped() {
        // A stored or missing 0 is not cached, so it is read again on every call; only 1 counts as
        // skipped, and any other nonzero value is cached as not skipped.
        if (mSetupSkipped == 0) {
            mSetupSkipped = mSettings.getIntValueForKey(SettingsContract.SETUP_SKIPPED_URI,
                    "setup_skipped", 0);
        }
        return mSetupSkipped == 1;
    }
}
