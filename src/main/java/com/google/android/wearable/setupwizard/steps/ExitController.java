/*
 * Runs the closing actions of setup in one synchronous pass during create. It notifies the
 * lifecycle manager, sends adapter command 3 and writes status 5, then finishes the step; back
 * navigation is refused.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.LifecycleManager;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.steps.status.StatusUpdater;

public class ExitController extends BaseActivityController {

    private final StatusUpdater mStatusUpdater;
    private final LifecycleManager mLifecycleManager;
    private final AdapterManager mAdapterManager;

    public ExitController(
            LifecycleManager lifecycleManager,
            AdapterManager adapterManager,
            StatusUpdater statusUpdater) {
        mStatusUpdater = statusUpdater;
        mLifecycleManager = lifecycleManager;
        mAdapterManager = adapterManager;
    }

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras, Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        mLifecycleManager.notifyExit();

        mAdapterManager.onCommand(3);

        mStatusUpdater.writeStatus(5);
        // Finishing comes last, so the notification, command and status write have all been issued
        // before the client is told the step is done.
        client.finishAction();
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }

    @Override
    public void destroy() {}
}
