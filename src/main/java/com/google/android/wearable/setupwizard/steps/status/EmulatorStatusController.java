/*
 * Finishes the step at once if logger event 1 already matches. Otherwise it registers a local
 * receiver for the external-setup-complete broadcast and finishes when that broadcast arrives.
 * mReceiverRegistered makes unregistering idempotent, so both the receiver path and destroy can
 * call unregisterReceiver. Finishing always goes through mClient.finishAction, never nextAction.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;

/**
 * Emulator status lets wearable setup wait until the external (oem) setup is reported complete.
 */
public class EmulatorStatusController extends BaseActivityController {

    private final Logger mLogger;
    private final LocalBroadcastManager mBroadcastManager;
    private boolean mReceiverRegistered;

    public EmulatorStatusController(Logger logger, LocalBroadcastManager broadcastManager) {
        mLogger = logger;
        mBroadcastManager = broadcastManager;
    }

    @Override
    public void create(ActivityController.Client c, Bundle incomingArgs, Bundle savedInstanceState) {
        super.create(c, incomingArgs, savedInstanceState);
        // No receiver is registered on this path, so destroy later has nothing to remove.
        if (mLogger.matchEvents(1, 0)) {
            Utils.logDebug("EmulatorStatusCntrllr", "oem setup was complete already, finishing");
            // oem setup was already complete
            finish();
            return;
        }

        // Register receiver for the external setup complete broadcast
        Utils.logDebug("EmulatorStatusCntrllr", "waiting for oem data item");
        mBroadcastManager.registerReceiver(mReceiver, new IntentFilter("com.android.wear.external_setup_complete"));
        // Set only after registering, so destroy unregisters only a receiver that was actually
        // added.
        mReceiverRegistered = true;
    }

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // external setup complete is received
            Utils.logDebug("EmulatorStatusCntrllr", "received oem setup complete");
            // The receiver is unregistered before finishing, so a repeated broadcast cannot finish
            // the step a second time.
            unregisterReceiver();
            finish();
        }
    };

    private void finish() {
        mClient.finishAction();
    }

    private void unregisterReceiver() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mBroadcastManager.unregisterReceiver(mReceiver);
        }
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
