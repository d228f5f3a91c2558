package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;

import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;

/** Headless step: opens the system update, which a checkin found to be required. */
public class SystemUpdateActivity extends BaseActivity<SystemUpdateController> {
    @Override
    protected void doCreate(Bundle extras) {}

    @Override
    protected void doDestroy() {}

    @Override
    protected SystemUpdateController generateController() {
        return new SystemUpdateController(AdapterManager.get(getApplicationContext()));
    }
}
