/*
 * Briefly wakes the device by taking a bright screen wake lock whose acquisition turns the screen
 * on, releasing it at once, and relying on ON_AFTER_RELEASE to keep the screen lit a little
 * longer.
 */
package com.google.android.clockwork.utils;

import android.content.Context;
import android.os.PowerManager;

/** Miscellaneous methods wakeup things. */
public class WakeUtils {

  /** Used to wake and release the phone. */
  public static void wakePhone(Context context, String tag) {
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
        PowerManager.SCREEN_BRIGHT_WAKE_LOCK
            | PowerManager.ACQUIRE_CAUSES_WAKEUP
            | PowerManager.ON_AFTER_RELEASE,
        tag);
    wakeLock.acquire();
    wakeLock.release();
  }
}
