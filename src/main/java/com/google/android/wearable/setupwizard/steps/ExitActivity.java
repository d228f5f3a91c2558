/*
 * Hosts the final setup step with no screen of its own. It builds an ExitController from
 * application-wide managers and a status writer, and that controller finishes the step during
 * create.
 */
package com.google.android.wearable.setupwizard.steps;

import android.content.Context;
import android.os.Bundle;

import com.google.android.wearable.setupwizard.LifecycleManager;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.steps.status.DefaultStatusUpdater;

public class ExitActivity extends BaseActivity {
    @Override
    protected void doCreate(Bundle extras) {}

    @Override
    protected void doDestroy() {}

    @Override
    protected ActivityController generateController() {
        Context context = getApplicationContext();
        LifecycleManager lifecycleManager = LifecycleManager.get(context);
        AdapterManager adapterManager = AdapterManager.get(context);
        // Every collaborator gets the application context rather than this activity, so none of
        // them is handed a reference to the activity itself.
        return new ExitController(
                lifecycleManager,
                adapterManager,
                new DefaultStatusUpdater(getApplicationContext()));
    }
}
