/*
 * Ties component enablement to the setup session through ComponentHelper: each session resume
 * enables the component sets selected by the value 519, session completion resets those same sets,
 * and every exit disables home.
 */
package com.google.android.setupwizard.common.lifecycle;

import android.content.Context;
import android.util.Log;

import com.google.android.setupwizard.common.util.ComponentHelper;
import com.google.android.wizardmanager.Constants;

/**
 * LifecycleManager callback that enables all components on resume, resets their enabled state on
 * complete and disables home on exit.
 */
public class ComponentLifecycleCallback extends LifecycleManager.Callback {
    private static final String TAG = "SetupWizard.ComponentLifecycleCallback";
    private static final boolean LOGV = Constants.LOGV;

    @Override
    public void onSessionResume(Context context) {
        Log.i(TAG, "Enabling all components");
        // The same 519 is passed to resetComponentSets below, so completion covers the same sets
        // that resume enabled.
        int numComponents = ComponentHelper.enableComponentSets(context, 519);
        // A count of zero is only logged as a warning; the resume carries on.
        if (numComponents == 0) {
            Log.w(TAG, "Component list is empty");
        }
    }

    @Override
    public void onSessionComplete(Context context) {
        Log.i(TAG, "Resetting enabled state of all components");
        ComponentHelper.resetComponentSets(context, 519);
    }

    @Override
    public void onExit(Context context) {
        // LifecycleManager calls onExit even when no session was started, so this runs on every
        // exit.
        ComponentHelper.disableHome(context);
    }
}
