package com.google.android.wizardmanager;

import android.util.Log;

/** Flags shared by the wizard engine and the setup lifecycle. */
public final class Constants {

    /** Verbose logging, switched on with {@code setprop log.tag.SetupWizard VERBOSE}. */
    public static final boolean LOGV = Log.isLoggable("SetupWizard", Log.VERBOSE);

    private Constants() {
    }
}
