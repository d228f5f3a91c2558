/*
 * Drives the checkin step. On create it either skips ahead, completes at once, or shows a spinner,
 * listens on the broadcast bus for the broadcasts the config asks for, and sends the adapter
 * commands that start them. Each broadcast re-checks the logger against the required mask; once it
 * matches, complete() unregisters, logs event 1024, writes status 3 and advances. Event 1024 is
 * checked first on every path, so a finished step is never repeated. mReceiverRegistered makes
 * sure the listener is removed only once, whether complete() or destroy() gets there first.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.google.android.clockwork.common.logging.LoggingUtils;
import com.google.android.clockwork.utils.BroadcastBus;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;

/**
 * Controller responsible for the checkin step. It will listen via a broadcast to the
 * checkin result and, when required, to the arrival of remote connection info.
 */
public class CheckinController extends BaseActivityController {

    private final Logger mLogger;
    private final AdapterManager mAdapterManager;
    private final BroadcastBus mBroadcastBus;
    private final StatusController.UiCallbacks mUiCallbacks;
    private final StatusUpdater mStatusUpdater;
    /**
     * True only between the register call in create and the first unregister, which keeps the bus
     * from being asked to unregister twice.
     */
    private boolean mReceiverRegistered;
    private final CheckinControllerConfig mConfig;

    public CheckinController(Logger logger, AdapterManager adapterManager,
            BroadcastBus localBroadcastBus, StatusUpdater statusUpdater, CheckinControllerConfig config,
            StatusController.UiCallbacks client) {
        mLogger = logger;
        mAdapterManager = adapterManager;
        mBroadcastBus = localBroadcastBus;
        mStatusUpdater = statusUpdater;
        mConfig = config;
        mUiCallbacks = client;
    }

    /**
     * Based on the current status derived from the logger, decides whether the checkin step
     * prerequisites are complete.
     */
    private boolean isCheckinStepComplete() {
        // Passes the whole required mask, so with the config shown this is the logger's answer for
        // event 2 alone, or for 2 and 256 together on devices that need connection info.
        return mLogger.matchEvents(mConfig.getRequiredLifecycleEvents(), 0);
    }

    @Override
    public void destroy() {
        unregisterListener();
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }

    private void unregisterListener() {
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            mBroadcastBus.unregister(mListener);
        }
    }

    /**
     * The listener is dropped before the client advances, so a late broadcast cannot reach this
     * completion path again through it.
     */
    private void complete() {
        LoggingUtils.logDebugOrNotUser("CheckinController", "checkin step is complete");
        unregisterListener();
        // Record that checkin has completed.
        mLogger.logEvent(1024);
        mStatusUpdater.writeStatus(3);
        mClient.nextAction();
    }

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras, Bundle savedInstanceState) {
        boolean isCheckinRequired = mConfig.isCheckinRequired();
        boolean isRemoteConnectionInfoRequired = mConfig.isRemoteConnectionInfoRequired();
        LoggingUtils.logDebugOrNotUser("CheckinController", "create. checkinRequired[%b] isRemoteConnectionInfoRequired[%b] from saved state[%s]",
                isCheckinRequired, isRemoteConnectionInfoRequired, savedInstanceState != null);
        super.create(client, incomingExtras, savedInstanceState);

        if (mLogger.matchEvents(1024, 0)) {
            // already checkedin successfully, don't bother doing it again.
            mClient.nextAction();
            return;
        }

        // If the required events are already logged, the step completes without showing the
        // spinner or registering anything.
        if (isCheckinStepComplete()) {
            complete();
            return;
        }
        mUiCallbacks.setProgressSpinnerVisible(true);
        mUiCallbacks.setText(R.string.setup_checking_for_updates);

        // With the config shown the mask always contains 2, so this branch always runs; each
        // action is added only when its own requirement flag is set.
        if (mConfig.getRequiredLifecycleEvents() != 0) {
            // There are some lifecycle events that this step depends on. Register
            // to listen for them.
            IntentFilter filter = new IntentFilter();
            if (isCheckinRequired) {
                filter.addAction("com.android.wear.checkin_complete");
            }
            if (isRemoteConnectionInfoRequired) {
                filter.addAction("com.android.wear.connection_info_received");
            }

            // Registering before the commands below are sent means any broadcast they trigger
            // finds the listener already in place.
            mBroadcastBus.register(mListener, filter);
            mReceiverRegistered = true;
        }

        // Request for the lifecycle events that this step depends on, as needed.
        if (savedInstanceState == null) {
            // Commands go out only on a fresh create, not on recreation from saved state, and only
            // for events the logger does not yet report.
            if (isCheckinRequired && !mLogger.matchEvents(2, 0)) {
                mAdapterManager.onCommand(1);
            }
            if (isRemoteConnectionInfoRequired &&
                    !mLogger.matchEvents(256, 0)) {
                mAdapterManager.onCommand(11);
            }
        }
    }

    private final BroadcastBus.BroadcastListener mListener = new BroadcastBus.BroadcastListener() {
        @Override
        public void onReceive(Intent intent) {
            // Broadcasts are ignored once event 1024 is logged, so a finished step does not react
            // again.
            if (mLogger.matchEvents(1024, 0)) {
                return;
            }
            if ("com.android.wear.checkin_complete".equals(intent.getAction())) {
                // A missing "state" extra reads as 0 and falls to the default branch.
                int status = intent.getIntExtra("state", 0);
                switch (status) {
                    case 1:
                        LoggingUtils.logDebugOrNotUser("CheckinController", "Update required.");
                        // State 1 gives the client result code 180, state 3 gives 170, and state 2
                        // only logs. In every case, including connection-info broadcasts, the
                        // completeness check below still runs.
                        mClient.nextAction(new ActionDetails.Builder().setResultCode(
                                180).build());
                        break;
                    case 2:
                        LoggingUtils.logDebugOrNotUser("CheckinController", "No update.");
                        break;
                    case 3:
                        LoggingUtils.logDebugOrNotUser("CheckinController", "Checkin failed.");
                        mClient.nextAction(
                                new ActionDetails.Builder().setResultCode(170).build());
                        break;
                    default:
                        Log.d("CheckinController", "Received unknown checkin state");
                        break;
                }
            } else if ("com.android.wear.connection_info_received".equals(intent.getAction())) {
                LoggingUtils.logDebugOrNotUser("CheckinController", "remote connection info received");
            }
            // Runs after every broadcast, so whichever required event is logged last completes the
            // step.
            if (isCheckinStepComplete()) {
                complete();
            }
        }
    };
}
