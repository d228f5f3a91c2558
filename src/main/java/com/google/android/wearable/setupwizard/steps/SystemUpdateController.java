/*
 * Step controller with no screen of its own. On creation it asks the adapter manager to run
 * command 13 and ends the step at once, so destroy has nothing to undo.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

/** Sends command 13, which opens the system update, and finishes the step. */
public class SystemUpdateController extends BaseActivityController {

    private final AdapterManager mAdapterManager;

    public SystemUpdateController(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }

    @Override
    public void create(ActivityController.Client client, Bundle extras, Bundle savedInstanceState) {
        super.create(client, extras, savedInstanceState);
        // The command is sent before finishAction, so it is issued even though the step leaves
        // immediately. Each create sends it once.
        mAdapterManager.onCommand(13);
        client.finishAction();
    }

    @Override
    public void destroy() {}
}
