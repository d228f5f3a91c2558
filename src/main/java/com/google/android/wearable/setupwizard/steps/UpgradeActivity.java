/*
 * Hosts the upgrade step without a layout; it only supplies an UpgradeController built from the
 * shared adapter manager, which ends the step during create.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;

public class UpgradeActivity extends BaseActivity<UpgradeController> {

    @Override
    protected void doCreate(Bundle extras) {}

    @Override
    protected void doDestroy() {}

    @Override
    protected UpgradeController generateController() {
        return new UpgradeController(AdapterManager.get(getApplicationContext()));
    }
}
