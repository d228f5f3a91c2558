/*
 * Holds the status screen on a spinner after setup until a local FINAL_HOLD_COMPLETE broadcast
 * arrives or 45 seconds pass. It then shows the all-set screen and, 3 seconds later, asks the
 * client for the next step. create first decides whether to wait at all: it goes straight to the
 * all-set screen when the type-1 opt-in is not in state 1, or when event 128 is already logged.
 * The receiver and the timeout runnable share one release path, onReceive. unregisterReceiver is
 * guarded by mReceiverRegistered, so that path and destroy can both call it without unregistering
 * twice.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.android.clockwork.common.os.DefaultMinimalHandler;
import com.google.android.clockwork.common.setup.Optin;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;

public class FinalHoldController extends BaseActivityController {
    private final Logger mLogger;
    private final AdapterManager mAdapterManager;
    private final StatusUpdater mStatusUpdater;
    private final DefaultMinimalHandler mHandler;
    /**
     * Posted with a 45-second delay in create. When it fires it calls the receiver directly, so a
     * timeout is released by the same path as a real broadcast.
     */
    private final Runnable mFinalHoldTimeoutRunnable;
    /**
     * Logs event 128 on release, which create checks so that a later creation skips the hold.
     */
    private final BroadcastReceiver mReceiver;
    private final Runnable mNextActionRunnable;
    private StatusController.UiCallbacks mUiCallbacks;
    /**
     * True only between registration in create and the first unregisterReceiver call.
     */
    private boolean mReceiverRegistered;

    public FinalHoldController(final Logger logger, final AdapterManager adapterManager, final StatusUpdater statusUpdater, final StatusController.UiCallbacks uiCallbacks, final DefaultMinimalHandler handler) {
        mFinalHoldTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                Utils.logDebug("FinalHoldController", "Final hold wait time exceeded.");
                // onReceive reads neither argument, so passing null for both changes nothing in
                // the release path.
                mReceiver.onReceive(null, null);
            }
        };
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@Nullable final Context context, @Nullable final Intent intent) {
                Utils.logDebug("FinalHoldController", "setup final hold released");
                unregisterReceiver();
                mLogger.logEvent(128);
                displayAllSetAndFinish();
            }
        };
        mNextActionRunnable = new Runnable() {
            @Override
            public void run() {
                mClient.nextAction();
            }
        };
        mLogger = logger;
        mAdapterManager = adapterManager;
        mStatusUpdater = statusUpdater;
        mHandler = handler;
        mUiCallbacks = uiCallbacks;
    }
    
    private void unregisterReceiver() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mClient.unregisterLocalBroadcastReceiver(mReceiver);
        }
    }
    
    /**
     * Looks only at the first opt-in of type 1 and ignores any later ones. An empty list, or no
     * type-1 entry, gives false, which makes create finish without holding.
     */
    private boolean isAccountsOptInAccepted() {
        for (final Optin optin : mStatusUpdater.getOptins()) {
            if (optin.getType() == 1) {
                return optin.getState() == 1;
            }
        }
        return false;
    }
    
    @Override
    public void create(final ActivityController.Client client, final Bundle incomingExtras, final Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        if (!isAccountsOptInAccepted()) {
            Utils.logDebug("FinalHoldController", "no final hold required, finishing");
            displayAllSetAndFinish();
            return;
        }
        // Event 128 is written when an earlier hold was released, so a re-created controller
        // finishes at once instead of waiting again.
        if (mLogger.matchEvents(128, 0)) {
            Utils.logDebug("FinalHoldController", "setup final hold was complete already, finishing");
            displayAllSetAndFinish();
            return;
        }
        Utils.logDebug("FinalHoldController", "waiting for final hold");
        // Whichever comes first, broadcast or timeout, reaches displayAllSetAndFinish, which
        // unregisters the receiver and cancels the pending timeout.
        mHandler.postDelayed(mFinalHoldTimeoutRunnable, 45000L);
        mClient.registerLocalBroadcastReceiver(mReceiver, new IntentFilter("com.google.android.setupwizard.FINAL_HOLD_COMPLETE"));
        mReceiverRegistered = true;
        // Event 64 records that command 10 was already sent, so a re-created controller waits
        // again without sending it a second time.
        if (!mLogger.matchEvents(64, 0)) {
            Utils.logDebug("FinalHoldController", "sending COMMAND_START_FINAL_HOLD");
            mLogger.logEvent(64);
            mAdapterManager.onCommand(10);
        }
        mUiCallbacks.setProgressSpinnerVisible(true);
        mUiCallbacks.setText(R.string.setup_completing);
        mUiCallbacks.setBackgroundColor(false);
    }
    
    /**
     * The common end of every path through create. Removing both runnables before reposting leaves
     * exactly one pending nextAction, 3 seconds out, even if this method runs twice.
     */
    private void displayAllSetAndFinish() {
        unregisterReceiver();
        mHandler.removeCallbacks(mFinalHoldTimeoutRunnable);
        mHandler.removeCallbacks(mNextActionRunnable);
        mHandler.postDelayed(mNextActionRunnable, 3000L);
        mUiCallbacks.setProgressSpinnerVisible(false);
        mUiCallbacks.setIcon(R.drawable.ic_comp_all_sets);
        mUiCallbacks.setText(R.string.setup_all_set);
        mUiCallbacks.setBackgroundColor(true);
        mUiCallbacks.wakeScreen();
    }
    
    /**
     * Called by StatusController.nextAction before the following controller starts, and by its
     * destroy while this controller runs. The flag check makes the receiver's release do nothing
     * when it was never registered or has already been released.
     */
    @Override
    public void destroy() {
        unregisterReceiver();
        // A destroyed controller neither times out nor moves on.
        mHandler.removeCallbacks(mFinalHoldTimeoutRunnable);
        mHandler.removeCallbacks(mNextActionRunnable);
    }
    
    @Override
    public boolean isBackSupported() {
        return false;
    }
}
