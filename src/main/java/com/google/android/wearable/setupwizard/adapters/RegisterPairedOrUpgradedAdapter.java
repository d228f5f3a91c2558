/*
 * Handles command 12 by setting the secure setting "device_paired" to 1; the data bundle is
 * ignored.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.wearable.setupwizard.core.CommandAdapter;

/**
 * Registers that the device has been paired.
 */
public class RegisterPairedOrUpgradedAdapter implements CommandAdapter {

    private Context mContext;

    public RegisterPairedOrUpgradedAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
       // The value is the same on every call, so repeating the command changes nothing further.
       Settings.Secure.putInt(mContext.getContentResolver(),
            "device_paired", 1);
    }

    @Override
    public int getCommand() {
        return 12;
    }

}
