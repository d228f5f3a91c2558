package com.google.android.setupwizard.common.util;

import android.content.Context;
import android.os.UserHandle;
import android.os.UserManager;

/** User management for the setup wizard. */
public final class UserHelper {

    private UserHelper() {
    }

    /** Removes the user this setup runs as; true when it was removed. */
    public static boolean removeThisUser(Context context) {
        return context.getSystemService(UserManager.class).removeUser(UserHandle.myUserId());
    }
}
