/*
 * Handles command 14 by recording that setup was skipped. It turns Bluetooth mode off, then writes
 * "setup_skipped" = 1 through the injected settings resolver, so both can be replaced for testing.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.os.Bundle;

import com.google.android.clockwork.settings.SettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.utils.BluetoothModeManager;
import com.google.android.wearable.setupwizard.core.CommandAdapter;

import javax.annotation.Nullable;

/**
 * Adapter class for handling skipped setup.
 */
public class SkipSetupAdapter implements CommandAdapter {
    private BluetoothModeManager mBluetoothModeManager;
    private SettingsContentResolver mContentResolver;

    public SkipSetupAdapter(BluetoothModeManager bluetoothModeManager,
            SettingsContentResolver contentResolver) {
        mBluetoothModeManager = bluetoothModeManager;
        mContentResolver = contentResolver;
    }

    /**
     * The data bundle is never read, so null is accepted.
     */
    @Override
    public void onCommand(@Nullable Bundle data) {
        // Bluetooth mode is switched off before the skipped flag is written.
        mBluetoothModeManager.setBluetoothMode(false);
        mContentResolver.putIntValueForKey(SettingsContract.SETUP_SKIPPED_URI,
                "setup_skipped", 1);
    }

    @Override
    public int getCommand() {
        return 14;
    }

}
