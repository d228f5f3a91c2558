/*
 * Hosts the retail step without a layout; it only supplies a RetailController built from the
 * shared adapter manager, and that controller ends the step during create.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;

public class RetailActivity extends BaseActivity<RetailController> {
    @Override
    protected void doCreate(Bundle extras) {}

    @Override
    protected void doDestroy() {}

    @Override
    protected RetailController generateController() {
        return new RetailController(AdapterManager.get(getApplicationContext()));
    }
}
