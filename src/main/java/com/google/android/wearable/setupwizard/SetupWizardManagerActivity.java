/*
 * Gives the wizard manager a callback holding the DefaultLogger obtained through the application
 * context, so each step the wizard reaches is recorded there.
 */
package com.google.android.wearable.setupwizard;

import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wizardmanager.WizardManager;
import com.google.android.wizardmanager.WizardManagerActivity;

/** The wizard's NEXT and LOAD trampoline, recording each step reached. */
public class SetupWizardManagerActivity extends WizardManagerActivity {

    @Override
    protected WizardManager.Callback getWizardManagerCallback() {
        return new WizardManagerCallback(DefaultLogger.get(getApplicationContext()));
    }
}
