/*
 * Finishes the post-pairing step inside create. It checks the logger's recorded events to decide
 * whether to send an extra adapter command, always sends command 12, logs event 8 and then
 * finishes the step.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;

public class PostPairController extends BaseActivityController {

    private Logger mLogger;
    private AdapterManager mAdapterManager;

    public PostPairController(Logger logger, AdapterManager adapterManager) {
        mLogger = logger;
        mAdapterManager = adapterManager;
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras, Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // Command 2 is sent only when the logger reports no match for events 1 and 0; command 12
        // below is sent either way.
        if (!mLogger.matchEvents(1, 0)) {
            mAdapterManager.onCommand(2);
        }
        mAdapterManager.onCommand(12);

        mLogger.logEvent(8);
        client.finishAction();
    }

    @Override
    public void destroy() {}
}
