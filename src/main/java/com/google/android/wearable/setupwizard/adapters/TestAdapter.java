/*
 * Resets the Bluetooth mode through DefaultBluetoothModeManager whenever its command arrives; it
 * holds nothing but the context.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.os.Bundle;

import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.wearable.setupwizard.core.CommandAdapter;

import javax.annotation.Nullable;

/**
 * Adapter instance that is only used for testing. It resets the Bluetooth mode.
 */
public class TestAdapter implements CommandAdapter {
    private Context mContext;

    public TestAdapter(Context context) {
        mContext = context;
    }


    @Override
    public void onCommand(@Nullable Bundle data) {
        // The manager is fetched on each call rather than cached, and the mode is set to false
        // unconditionally.
        DefaultBluetoothModeManager.INSTANCE.get(mContext).setBluetoothMode(false);
    }

    @Override
    public int getCommand() {
        return 5;
    }
}
