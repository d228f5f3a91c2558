/*
 * Stand-in for the companion app's OEM setup service: this watch has no OEM data to gather, so it
 * reports OEM setup done (oem_setup_current = 1 under SettingsContract.OEM_URI) as soon as it
 * has run.
 */
package com.google.android.clockwork.home.setup;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.clockwork.settings.SettingsContract;

public class OemSetupService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Handler().post(() -> {
            ContentValues values = new ContentValues();
            values.put("oem_setup_current", 1);
            getContentResolver().update(SettingsContract.OEM_URI, values, null, null);
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
