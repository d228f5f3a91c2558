/*
 * Stand-in for the settings app's retail service: ENTER_RETAIL puts the watch into retail mode,
 * the flag that RetailModeUtil reads.
 */
package com.google.android.clockwork.settings;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.IBinder;

public class RetailService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.google.android.clockwork.settings.ENTER_RETAIL".equals(intent.getAction())) {
            ContentValues values = new ContentValues();
            values.put("retail_mode", 1);
            getContentResolver().update(SettingsContract.RETAIL_MODE_URI, values, null, null);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
