/*
 * Handles command 10 by sending a local START_FINAL_HOLD broadcast for the setup UI; the data
 * bundle is ignored.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.wearable.setupwizard.core.CommandAdapter;

/** Signals the UI to start the final hold. */
public class FinalHoldAdapter implements CommandAdapter {
    private Context mContext;

    public FinalHoldAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
        // The broadcast is local, so only receivers registered in this process see it.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(
                new Intent("com.google.android.setupwizard.START_FINAL_HOLD"));
    }

    @Override
    public int getCommand() {
        return 10;
    }
}
