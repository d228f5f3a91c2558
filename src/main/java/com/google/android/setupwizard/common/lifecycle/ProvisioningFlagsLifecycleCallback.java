/*
 * Settles provisioning state when Setup Wizard exits, by user type. The system user sets the
 * global device-provisioned setting. A non-system user on a device that is still unprovisioned
 * tries to remove itself, logs whether that worked and writes an event log entry. In every case
 * the user's setup-complete secure setting is then written as 1.
 */
package com.google.android.setupwizard.common.lifecycle;

import android.content.ContentResolver;
import android.content.Context;
import android.os.UserManager;
import android.provider.Settings;
import android.util.EventLog;
import android.util.Log;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.google.android.setupwizard.common.util.UserHelper;

/**
 * Callback to ensure that user is marked as setup complete. Setup will either be marking its user
 * as complete or removing its user if provisioning fails.
 */
public class ProvisioningFlagsLifecycleCallback extends LifecycleManager.Callback {
    private static final String TAG = "SetupWizard.ProvisioningFlags";

    @Override
    public void onExit(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        UserManager userManager = context.getSystemService(UserManager.class);
        // A non-system user on an already provisioned device skips both branches and only reaches
        // the setup-complete write.
        if (userManager.isSystemUser()) {
            // The system user marks the whole device as provisioned
            Settings.Global.putInt(contentResolver, Settings.Global.DEVICE_PROVISIONED, 1);
        } else if (!WizardManagerHelper.isDeviceProvisioned(context)) {
            // Read before removal so the log line can still name the user afterwards.
            int removedUserId = userManager.getUserHandle();
            // A failed removal is logged at the wtf level, but the event log entry and the
            // setup-complete write still follow.
            if (UserHelper.removeThisUser(context)) {
                Log.w(TAG, "Device not provisioned. Removed user=" + removedUserId);
            } else {
                Log.wtf(TAG, "Device not provisioned. Could not remove user=" + removedUserId);
            }
            // Report the provisioning failure to the event log
            EventLog.writeEvent(1397638484, "26154410", -1, "");
        }
        // Mark this user's setup as complete
        Settings.Secure.putInt(contentResolver, "user_setup_complete", 1);
    }
}
