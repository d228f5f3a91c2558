/*
 * Runs the pairing step's state. create registers one callback with the PairingHandler and starts
 * it; pairing requests become UI prompts, and a successful pairing stops the handler and finishes
 * the step. While the activity is stopped, the latest request is held in mPairingRequest and shown
 * on restart, and dismissals while stopped only clear it. Completion and failure events are also
 * forwarded to the PairingInterface.Listener given at construction, and a developer dismiss
 * gesture can skip setup when developer options are enabled.
 */
package com.google.android.wearable.setupwizard.steps.pair;

import android.os.Bundle;
import android.util.Log;

import com.google.android.clockwork.setup.PairingInterface;
import com.google.android.wearable.setupwizard.DeveloperOptions;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;
import com.google.android.wearable.setupwizard.core.PairingHandler;

/**
 * Controller for {@link PairActivity}
 */
public class PairController extends BaseActivityController {
    public interface Ui extends ActivityController.WearableUi {
        void showPairRequest(String remoteName, String code);

        void dismissRequest();
    }

    private final Ui mUi;
    private final PairingHandler mPairingHandler;
    private final AdapterManager mAdapterManager;
    private final Logger mLogger;
    private final PairingInterface.Listener mPairingManagerListener;
    /**
     * Set by stop and cleared by restart; it starts false, so requests that arrive after create
     * are shown right away.
     */
    private boolean mStopped;
    /**
     * Holds only one pending request, so a newer request while stopped replaces the older one.
     */
    private PairingRequest mPairingRequest;

    // Callback to receive events from the pairing handler.
    private final PairingHandler.Callback mCallback = new PairingHandler.Callback() {
        @Override
        public void onNameChanged(String name) {
            // Do nothing.
        }

        @Override
        public void onPairingRequested(String remoteName, String code) {
            Utils.logDebug("PairController", "onPairRequested");
            showPairingRequest(new PairingRequest(remoteName, code));
        }

        @Override
        public void onPairingComplete(boolean success) {
            Utils.logDebug("PairController",
                    "onPairingComplete. success:" + (success ? "true" : "false"));
            // The listener hears every completion, whether pairing succeeded or not, before local
            // handling.
            mPairingManagerListener.onPairingComplete(success);
            if (success) {
                // The callback is removed and the handler stopped before finishing, so no more
                // pairing events reach this controller.
                stopPairing();
                mLogger.logEvent(8);
                mClient.finishAction();
            } else {
                // A failed completion dismisses the prompt; onPairingFailure below only forwards
                // the failure and leaves the UI unchanged.
                dismissPairingRequest();
            }
        }

        @Override
        public void onPairingFailure(int errorId, boolean isRetriable) {
            Utils.logDebug("PairController", "onPairingFailure. error:" + errorId + " retry:"
                    + (isRetriable ? "true" : "false"));
            mPairingManagerListener.onPairingFailure(errorId, isRetriable);
        }
    };

    private DeveloperOptions mDeveloperOptions;

    public PairController(PairingHandler pairingHandler, AdapterManager adapterManager, Ui ui,
            Logger logger, PairingInterface.Listener pairingManagerListener,
            DeveloperOptions developerOptions) {
        mPairingHandler = pairingHandler;
        mAdapterManager = adapterManager;
        mUi = ui;
        mLogger = logger;
        mPairingManagerListener = pairingManagerListener;
        mDeveloperOptions = developerOptions;
    }

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras,
            Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // The callback is registered before start, so events raised once the handler starts reach
        // this controller.
        mPairingHandler.addCallback(mCallback);
        mPairingHandler.start();
    }

    @Override
    public void restart() {
        super.restart();

        // Cleared before the replay, so showPairingRequest shows the queued request instead of
        // queueing it again.
        mStopped = false;

        // If a pairing request comes in while the activity is stopped, queue it here and show it
        // when the activity is started again
        if (mPairingRequest != null) {
            showPairingRequest(mPairingRequest);
        }
    }

    @Override
    public void stop() {
        mStopped = true;

        super.stop();
    }

    @Override
    public void destroy() {
        stopPairing();
    }

    private void stopPairing() {
        mPairingHandler.removeCallback(mCallback);
        mPairingHandler.stop();
    }

    public void enterAmbientMode() {
        mUi.setAmbientDisplayMode();
    }

    public void exitAmbientMode() {
        mUi.setRegularDisplayMode();
    }

    private void dismissPairingRequest() {
        // While stopped the UI is left alone; clearing the pending request keeps restart from
        // showing a request that has already ended.
        if (!mStopped) {
            mUi.dismissRequest();
        }
        mPairingRequest = null;
    }

    private void showPairingRequest(PairingRequest pairingRequest) {
        if (!mStopped) {
            mUi.showPairRequest(pairingRequest.remoteName, pairingRequest.code);
            // Clears any queued request once a request has been shown.
            mPairingRequest = null;
        } else {
            mPairingRequest = pairingRequest;
        }
    }

    /**
     * Reports a dismiss pattern that was detected during pairing.
     *
     * <p>Unlike other gestures like the multitouch startup gesture, this is reported and handled by
     * the controller because developer options need to be checked whereas other gestures are purely
     * UI.
     */
    public void onDismissPattern() {
        // Without developer options the gesture is ignored.
        if (!mDeveloperOptions.areDeveloperOptionsEnabled()) {
            return;
        }
        Log.i("PairController", "Dismiss pattern recognized. Skipping setup.");
        // Sends command 14 to the adapter manager, then leaves the step with result code 150.
        mAdapterManager.onCommand(14);
        ActionDetails actionDetails = new ActionDetails.Builder()
                .setResultCode(150)
                .build();
        mClient.nextAction(actionDetails);
    }

    private static class PairingRequest {
        public String remoteName;
        public String code;

        public PairingRequest(String remoteName, String code) {
            this.remoteName = remoteName;
            this.code = code;
        }
    }
}
