/*
 * Handles command 2 by running the OEM setup service and waiting for it to finish. If the OEM
 * settings already mark setup complete, completion is logged at once. Otherwise, a content
 * observer is registered on the OEM settings URI before the service starts. The observer logs
 * completion and unregisters itself once "oem_setup_current" reads 1.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.core.Logger;

/**
 * Handles all commands sent to the oem package, waiting of user completion.
 */
public class OemAdapter implements CommandAdapter {

    private Context mContext;
    private Logger mLogger;

    /**
     * Observes when the oem package has finished.
     */
    ContentObserver mObserver = new ContentObserver(new Handler()) {
        // Every change re-reads the setting, and the observer stays registered until the value is
        // 1.
        @Override
        public void onChange(boolean selfChange) {
            if (isOemSetupComplete()) {
                mContext.getContentResolver().unregisterContentObserver(this);
                notifySetupComplete();
            }
        }
    };

    public OemAdapter(Context context, Logger logger) {
        mContext = context;
        mLogger = logger;
    }

    @Override
    public void onCommand(Bundle data) {
        Utils.logDebug("OemAdapter", "onCommand");
        // Skips launching the service when a previous run already finished.
        if (isOemSetupComplete()) {
            notifySetupComplete();
            return;
        }
        // Registering before starting the service ensures that a completion written right away is
        // observed.
        mContext.getContentResolver().registerContentObserver(SettingsContract.OEM_URI, false,
                mObserver);
        Intent intent = new Intent("com.google.android.clockwork.setup.action.GATHER_OEM_DATA");
        intent.setComponent(ComponentName.unflattenFromString(
                "com.google.android.wearable.app/com.google.android.clockwork.home.setup"
                        + ".OemSetupService"));

        // The upgrade flag is forwarded only when the key is present; otherwise the service gets
        // no extra.
        if (data != null && data.containsKey("is_upgrade_flow")) {
            intent.putExtra("extra_is_upgrade_flow",
                    data.getBoolean("is_upgrade_flow", false));
        }

        mContext.startService(intent);
    }

    /**
     * Only the value 1 counts as complete; a missing value defaults to 0.
     */
    private boolean isOemSetupComplete() {
        SettingsContentResolver contentResolver =
            new DefaultSettingsContentResolver(mContext.getContentResolver());
        return 1 == contentResolver.getIntValueForKey(SettingsContract.OEM_URI,
            "oem_setup_current", 0);
    }

    private void notifySetupComplete() {
        Utils.logDebug("OemAdapter", "notifySetupComplete");
        mLogger.logEvent(1);
    }

    @Override
    public int getCommand() {
        return 2;
    }

}
