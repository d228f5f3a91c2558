/*
 * Reports only the last action reached in the setup flow to the logger. The other callback hooks
 * do nothing, and no default theme is supplied.
 */
package com.google.android.wearable.setupwizard;

import android.content.Context;
import android.content.Intent;

import com.google.android.wearable.setupwizard.core.Logger;
import com.google.android.wizardmanager.WizardManager;

/**
 * Callback to save the latest action to Setup Wizard.
 */
public class WizardManagerCallback implements WizardManager.Callback {

    private Logger mLogger;

    public WizardManagerCallback(Logger logger) {
        mLogger = logger;
    }

    @Override
    public void setCurrentActionId(Context context, String actionId) {
    }

    @Override
    public void onNextAction(Context context, String actionId, int resultCode) {
    }

    @Override
    public void setLastActionId(Context context, String actionId) {
        // The id is split on '#', and the part after it is logged only when there are exactly two
        // parts. For "a#b" that logs "b"; ids with no '#' or with several are ignored.
        String[] vals = actionId.split("#");
        if (vals.length == 2) {
            mLogger.logAction(vals[1]);
        }
    }

    @Override
    public String getDefaultTheme(Context context, Intent intent) {
        return null;
    }

}
