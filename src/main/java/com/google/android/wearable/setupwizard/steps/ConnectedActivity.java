/*
 * Shows the connected layout for a step whose controller, not this activity, decides when the step
 * ends; creation only inflates the layout and teardown does nothing.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.BaseActivity;

/**
 * Shows a simple screen that indicates the watch has been paired.
 */
public class ConnectedActivity extends BaseActivity<ConnectedController> {

    @Override
    protected void doCreate(Bundle extras) {
        setContentView(R.layout.connected_activity);
    }

    @Override
    protected void doDestroy() {}

    @Override
    protected ConnectedController generateController() {
        return new ConnectedController();
    }
}
