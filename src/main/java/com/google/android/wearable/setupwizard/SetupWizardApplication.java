package com.google.android.wearable.setupwizard;

import android.app.Application;

import com.google.android.wearable.setupwizard.core.AdapterManager;

/** Registers the command adapters and resumes a setup session that a restart interrupted. */
public class SetupWizardApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AdapterManager adapterManager = AdapterManager.get(this);
        LifecycleManager.get(this).notifyApplicationStart(this);
    }
}
