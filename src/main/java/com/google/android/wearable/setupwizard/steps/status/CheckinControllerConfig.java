/*
 * Decides once, at construction, whether remote connection info is needed, and exposes the checkin
 * requirements as a bit mask. Bit 2 is always set, so isCheckinRequired always returns true. Bit
 * 256 is added when the device has the telephony feature or isVerizon returns true.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

/**
 * Configuration object used by the {@link CheckinController} to determine checkin mode and
 * requirements.
 */
public class CheckinControllerConfig {
  private final boolean mRemoteConnectionInfoRequired;

  public CheckinControllerConfig(PackageManager packageManager) {
    // Remote connection info is required on telephony devices, or otherwise on verizon devices.
    final boolean isGsmDevice;
    if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
      isGsmDevice = true;
    } else {
      isGsmDevice = isVerizon();
    }
    mRemoteConnectionInfoRequired = isGsmDevice;
  }

  public int getRequiredLifecycleEvents() {
    // For example, a telephony device yields 2 | 256 = 258, and a device meeting neither condition
    // yields 2.
    int flags = 2;
    if (mRemoteConnectionInfoRequired) {
      flags |= 256;
    }
    return flags;
  }

  public boolean isCheckinRequired() {
    return (getRequiredLifecycleEvents() & 2) != 0;
  }

  public boolean isRemoteConnectionInfoRequired() {
    return (getRequiredLifecycleEvents() & 0x100) != 0;
  }

  private static boolean isVerizon() {
    // A product name ending in "_vz" or a carrier property equal to "verizon" qualifies;
    // TextUtils.equals also accepts a null value without throwing.
    String product = SystemProperties.get("ro.product.name");
    if (product != null && (product.endsWith("_vz"))) {
        return true;
    }
    String carrier = SystemProperties.get("ro.carrier");
    return TextUtils.equals("verizon", carrier);
  }
}
