/*
 * Turns a LOAD or NEXT intent into a WizardManager call, then finishes in onCreate without showing
 * anything. The stack is taken from the parcelable in "wizardBundle" when present. Otherwise it is
 * rebuilt from the serialized string under "scriptUri". Subclasses supply the Callback through
 * getWizardManagerCallback.
 */
package com.google.android.wizardmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/*
 * A very thin activity that reads the wizard stack from its intent and hands LOAD and NEXT
 * actions to WizardManager, which starts the next component.
 */
public class WizardManagerActivity extends Activity {

    private static final String TAG = "SetupWizard.WizardManagerActivity";

    private static final boolean LOGV = Constants.LOGV;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // Reads the wizard action and state from the intent
        final Intent intent = getIntent();
        final String scriptAction = intent.getAction();
        // Defaults to 0 when the launching intent carries no result code.
        final int resultCode = intent.getIntExtra("com.android.setupwizard.ResultCode", 0);
        final Bundle extra = intent.getBundleExtra("wizardBundle");

        if (LOGV) {
            Log.v(TAG, "onCreate this=" + this + " icicle=" + icicle + " intent=" + intent
                    + " scriptAction=" + scriptAction
                    + " resultCode=" + resultCode
                    + " wizardBundle=" + extra);
        }

        WizardStack stack = null;
        if (extra != null) {
            // This test flag ends the activity before any stack handling or script work.
            if (extra.getBoolean("isActivityTest")) {
                finish();
                return;
            }
            stack = extra.getParcelable("stack");
        }

        // Covers both a missing bundle and a bundle without a stack. The fallback reads the
        // compatibility string that buildIntent writes under "scriptUri".
        if (stack == null) {
            Log.e(TAG, "ERROR: Intent does not contain WizardBundle intent=" + intent
                + " extras=" + intent.getExtras());
            // If we don't contain a WizardBundle for some reason, fall back to using the scriptUri.
            String scriptUri = intent.getStringExtra("scriptUri");
            stack = WizardStackSerializer.deserializeWizardStack(scriptUri);
            Log.i(TAG, "Using compatibility serializer for wizard stack. stack=" + stack);
        }

        if ("com.android.wizard.LOAD".equals(scriptAction)) {
            // For LOAD, the script to run comes from "loadScriptUri", because "scriptUri" holds
            // the serialized stack instead.
            String scriptUri = intent.getStringExtra("loadScriptUri");
            WizardManager.onLoad(this, intent, stack, scriptUri, getWizardManagerCallback());
        } else if ("com.android.wizard.NEXT".equals(scriptAction)) {
            WizardManager.onNext(this, intent, stack, resultCode, getWizardManagerCallback());
        } else {
            Log.e(TAG, "ERROR: Unknown wizardAction");
        }
        // Reached for every action, including unknown ones. By this point WizardManager has
        // already started any next activity.
        finish();
    }

    /**
     * Returning null means no callbacks fire and buildIntent adds no "theme" extra. Subclasses
     * override this to supply one.
     */
    protected WizardManager.Callback getWizardManagerCallback() {
        return null;
    }
}
