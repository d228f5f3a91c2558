package com.google.android.setupwizard.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/** The setup wizard's own preferences, private to this user. */
public final class LocalPrefs {

    private LocalPrefs() {
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences("SetupWizardPrefs", Context.MODE_PRIVATE);
    }
}
