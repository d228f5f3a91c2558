/*
 * Completes the retail step synchronously inside create by sending two adapter commands and
 * finishing, with back navigation refused.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

public class RetailController extends BaseActivityController {

    private AdapterManager mAdapterManager;

    public RetailController(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras, Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // Commands go out in a fixed order, 2 then 6, and the step finishes only after both calls
        // return; neither result is checked.
        mAdapterManager.onCommand(2);
        mAdapterManager.onCommand(6);
        client.finishAction();
    }

    @Override
    public void destroy() {}

    @Override
    public boolean isBackSupported() {
        return false;
    }
}
