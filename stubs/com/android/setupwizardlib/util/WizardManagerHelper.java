/*
 * Stand-in for the setup-wizard library's WizardManagerHelper (the library is not served): builds
 * the NEXT intent that hands a step's result to the wizard manager.
 */
package com.android.setupwizardlib.util;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import java.util.Arrays;

public final class WizardManagerHelper {

    private static final String[] WIZARD_EXTRAS = {"wizardBundle", "scriptUri", "actionId",
            "firstRun"};

    private WizardManagerHelper() {
    }

    /** The next-step intent: the wizard extras of the current intent, the code and the data. */
    public static Intent getNextIntent(Intent originalIntent, int resultCode, Intent data) {
        Intent intent = new Intent("com.android.wizard.NEXT");
        if (data != null && data.getExtras() != null) {
            intent.putExtras(data.getExtras());
        }
        if (originalIntent.getExtras() != null) {
            Bundle wizardExtras = new Bundle(originalIntent.getExtras());
            wizardExtras.keySet().retainAll(Arrays.asList(WIZARD_EXTRAS));
            intent.putExtras(wizardExtras);
        }
        intent.putExtra("com.android.setupwizard.ResultCode", resultCode);
        return intent;
    }

    public static boolean isDeviceProvisioned(Context context) {
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0) != 0;
    }
}
