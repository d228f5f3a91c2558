package com.google.android.wearable.setupwizard.callbacks;

import android.content.Context;

import com.google.android.setupwizard.common.lifecycle.LifecycleManager;
import com.google.android.wearable.setupwizard.core.AdapterManager;

/**
 * Hands the session's resume and completion to the command adapters, and prepares the device
 * (command 4) when a session starts.
 */
public class AdapterLifecycleCallback extends LifecycleManager.Callback {

    @Override
    public void onSessionStart(Context context) {
        AdapterManager.get(context).onCommand(4);
    }

    @Override
    public void onSessionResume(Context context) {
        AdapterManager.get(context).onSessionResume();
    }

    @Override
    public void onSessionComplete(Context context) {
        AdapterManager.get(context).onSessionComplete();
    }
}
