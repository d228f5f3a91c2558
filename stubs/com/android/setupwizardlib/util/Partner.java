/*
 * Stand-in for the setup-wizard library's Partner (the library is not served). There is no
 * partner customisation package on this watch, so every value is the app's own.
 */
package com.android.setupwizardlib.util;

import android.content.Context;

public final class Partner {

    private Partner() {
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }
}
