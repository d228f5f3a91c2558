/*
 * Forwards the completion of external setup into the app. On event id 1, it checks the Logger's
 * last recorded action. If that action was "emulator_status" or "status", it logs event 16 and
 * sends a local external_setup_complete broadcast. Other ids, and other last actions, are ignored.
 */
package com.google.android.wearable.setupwizard.callbacks;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.setupwizard.common.lifecycle.LifecycleManager;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.Logger;
import com.google.android.wearable.setupwizard.events.ClockworkLifecycleEvent;

public class ExternalLifecycleCallback extends LifecycleManager.Callback implements ClockworkLifecycleEvent.Callback {

    private Logger mLogger;

    public ExternalLifecycleCallback(Logger logger) {
        mLogger = logger;
    }

    @Override
    public void onEvent(Context context, int id) {
        switch (id) {
            // OEM setup complete
            case 1:
                Utils.logDebug("ExtLifecycleCallback", "oem setup complete");

                // Each string literal is the receiver of equals, so a null last action fails both
                // comparisons instead of throwing; getLastAction is called twice.
                if ("emulator_status".equals(
                        mLogger.getLastAction())
                        || "status".equals(
                                mLogger.getLastAction())) {
                    Utils.logDebug("ExtLifecycleCallback",
                            "last action was waiting for setup, broadcasting");
                    mLogger.logEvent(16);

                    // Sent through LocalBroadcastManager, so only in-process receivers registered
                    // there see it, such as those added through
                    // BaseActivity.registerLocalBroadcastReceiver.
                    LocalBroadcastManager.getInstance(context)
                            .sendBroadcast(new Intent(
                                    "com.android.wear.external_setup_complete"));
                }
                break;
        }
    }
}
