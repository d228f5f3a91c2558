/*
 * Handles command 8 by sending the platform MASTER_CLEAR broadcast, which requests a factory
 * reset; the command data is ignored.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.wearable.setupwizard.core.CommandAdapter;

public class FactoryResetAdapter implements CommandAdapter {
    private Context mContext;
    public FactoryResetAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
        Log.d("FactoryResetAdapter", "Factory reset is started.");
        // Uses a context broadcast, not a local one, so receivers outside this app can get it.
        mContext.sendBroadcast(new Intent("android.intent.action.MASTER_CLEAR"));
    }

    @Override
    public int getCommand() {
        return 8;
    }
}
