package com.google.android.wearable.setupwizard;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.BatteryManager;

/**
 * On the charger the watch lies in its cradle at any angle, so the screen keeps its natural
 * orientation there; off the charger the activity follows the sensor.
 */
public class ChargerOrientationHelper {

    public ChargerOrientationHelper(Activity activity) {
        Intent battery = activity.registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        boolean onCharger = battery != null
                && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
        activity.setRequestedOrientation(onCharger ? ActivityInfo.SCREEN_ORIENTATION_NOSENSOR
                : ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
    }
}
