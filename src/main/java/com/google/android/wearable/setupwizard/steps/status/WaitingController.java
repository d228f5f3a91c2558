/*
 * Holds the status screen on a spinner until a local com.android.wear.external_setup_complete
 * broadcast arrives, then shows the all-set screen and advances the client immediately. If event 1
 * is already logged, create skips the wait. The receiver is registered directly on the
 * LocalBroadcastManager rather than through the client. mReceiverRegistered lets both the receiver
 * and destroy release it without unregistering twice.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.clockwork.common.os.DefaultMinimalHandler;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;

public class WaitingController extends BaseActivityController {
    private final Logger mLogger;
    private final DefaultMinimalHandler mHandler;
    private final LocalBroadcastManager mBroadcastManager;
    private final BroadcastReceiver mReceiver;
    private StatusController.UiCallbacks mUiCallbacks;
    /**
     * Set only after registration in create, and cleared by the first unregisterReceiver call.
     */
    private boolean mReceiverRegistered;

    public WaitingController(final Logger logger, final LocalBroadcastManager broadcastManager, final StatusController.UiCallbacks uiCallbacks, final DefaultMinimalHandler handler) {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(final Context context, final Intent intent) {
                Utils.logDebug("WaitingController", "received oem setup complete");
                // Unregisters before advancing. nextAction leads StatusController to destroy this
                // controller, and the cleared flag turns that second release into a no-op.
                unregisterReceiver();
                nextAction();
            }
        };
        mLogger = logger;
        mHandler = handler;
        mBroadcastManager = broadcastManager;
        mUiCallbacks = uiCallbacks;
    }

    private void unregisterReceiver() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
    }

    @Override
    public void create(final ActivityController.Client client, final Bundle incomingExtras, final Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // When event 1 is already logged, no receiver is registered and the screen goes straight
        // to all set.
        if (mLogger.matchEvents(1, 0)) {
            Utils.logDebug("WaitingController", "oem setup was complete already, finishing");
            nextAction();
            return;
        }
        mUiCallbacks.setProgressSpinnerVisible(true);
        mUiCallbacks.setText(R.string.setup_finishing_updates);
        Utils.logDebug("WaitingController", "waiting for oem data item");
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter("com.android.wear.external_setup_complete"));
        mReceiverRegistered = true;
    }

    /**
     * Draws the all-set screen, then hands control to the client right away. Unlike
     * FinalHoldController, it neither wakes the screen nor delays the next step.
     */
    private void nextAction() {
        mUiCallbacks.setProgressSpinnerVisible(false);
        mUiCallbacks.setIcon(R.drawable.ic_comp_all_sets);
        mUiCallbacks.setText(R.string.setup_all_set);
        mUiCallbacks.setBackgroundColor(true);
        mClient.nextAction();
    }

    @Override
    public void destroy() {
        unregisterReceiver();
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }
}
