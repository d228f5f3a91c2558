/*
 * Completes the upgrade step inside create by sending adapter command 2 with an upgrade flag, then
 * command 12, then finishing the step.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

public class UpgradeController extends BaseActivityController {

    private final AdapterManager mAdapterManager;

    public UpgradeController(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }

    @Override
    public void create(ActivityController.Client client, Bundle extras, Bundle savedInstanceState) {
        super.create(client, extras, savedInstanceState);
        // Unlike the retail and post-pair steps, command 2 here is sent with a bundle whose
        // is_upgrade_flow value is true.
        Bundle command = new Bundle();
        command.putBoolean("is_upgrade_flow", true);
        mAdapterManager.onCommand(2, command);
        mAdapterManager.onCommand(12);
        client.finishAction();
    }

    @Override
    public void destroy() {}
}
