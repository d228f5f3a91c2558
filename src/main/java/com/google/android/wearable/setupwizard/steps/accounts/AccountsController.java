/*
 * Drives the accounts step from the user's choice. Option 1 registers a listener for the relay
 * status broadcast and sends adapter command 9; any other option finishes the step at once. When
 * the broadcast arrives, success finishes the step with upgrade_accounts set and failure shows an
 * error overlay, and either way the listener is removed. mReceiverRegistered guards both
 * registration and removal so neither happens twice.
 */
package com.google.android.wearable.setupwizard.steps.accounts;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.android.internal.util.Preconditions;
import com.google.android.clockwork.utils.BroadcastBus;
import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

/**
 * Controller used to bind common behaviors for the Accounts screen together.
 */
public class AccountsController extends BaseActivityController {

    private final UiCallbacks mUiCallbacks;
    private final AdapterManager mAdapterManager;
    private final BroadcastBus mBroadcastBus;
    /**
     * True from registration until the first matching broadcast or destroy; while it is true,
     * further option presses are ignored.
     */
    private boolean mReceiverRegistered = false;

    private final BroadcastBus.BroadcastListener mListener = new BroadcastBus.BroadcastListener() {
        @Override
        public void onReceive(Intent data) {
            String action = data.getAction();
            if ("com.android.wear.comp_upgrade_relay_status_received".equals(action)) {
                // A missing relay_status extra counts as failure, because the default is false.
                boolean success = data.getBooleanExtra("relay_status", false);
                if (success) {
                    Bundle extras = new Bundle();
                    extras.putBoolean("upgrade_accounts", true);
                    getClient().finishAction(new ActionDetails.Builder().setExtras(extras).build());
                } else {
                    // On failure the step stays open, and since the listener is removed below, the
                    // user can pick an option again to retry.
                    mUiCallbacks.showErrorOverlay();
                }
                // We're done listening for results, unregister our listener
                unregisterListener();
            }
        }
    };

    public interface UiCallbacks {
        void showErrorOverlay();
    }

    public AccountsController(
            UiCallbacks uiCallbacks,
            AdapterManager adapterManager,
            BroadcastBus broadcastBus) {
        mUiCallbacks = Preconditions.checkNotNull(uiCallbacks);
        mAdapterManager = Preconditions.checkNotNull(adapterManager);
        mBroadcastBus = Preconditions.checkNotNull(broadcastBus);
    }

    @Override
    public boolean isBackSupported() {
        return true;
    }

    @Override
    public void destroy() {
        unregisterListener();
    }

    /**
     * Unregister from receiving companion upgrade relay status broadcasts
     */
    private void unregisterListener() {
        if (mReceiverRegistered) {
            // The flag is cleared before unregistering, so calling this again, for example from
            // destroy after a broadcast has been handled, does nothing.
            mReceiverRegistered = false;
            mBroadcastBus.unregister(mListener);
        }
    }

    /**
     * Handles an option select from the user for the accounts fragment.
     */
    public void onOptionSelected(int option) {
        if (mReceiverRegistered) {
            // No-op, we're already waiting for a relay status response
            return;
        }
        if (option == 1) {
            // Registration comes before command 9, so the listener is already in place when any
            // status broadcast sent in response arrives.
            mReceiverRegistered = true;
            IntentFilter filter = new IntentFilter("com.android.wear.comp_upgrade_relay_status_received");
            mBroadcastBus.register(mListener, filter);
            mAdapterManager.onCommand(9);
        } else {
            ActionDetails details = new ActionDetails.Builder().build();
            getClient().finishAction(details);
        }
    }
}
