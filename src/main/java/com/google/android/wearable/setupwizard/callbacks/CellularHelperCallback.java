/*
 * Disables one carrier messaging package on devices that do not match a specific hardware SKU or
 * carrier. The same check runs at session start and again at wizard exit. A device counts as
 * matched if either of two system properties equals its expected value. A matched device leaves
 * the package alone. Otherwise, the package is disabled, but only if it is installed.
 */
package com.google.android.wearable.setupwizard.callbacks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.google.android.setupwizard.common.lifecycle.LifecycleManager;
import com.google.android.wearable.setupwizard.Utils;

public class CellularHelperCallback extends LifecycleManager.Callback {
    public CellularHelperCallback() {
        super();
    }

    @Override
    public void onSessionStart(Context context) {
        Utils.logDebug("CellPkgHelperCallback", "onSessionStart");
        disableUnneededCarrierApps(context);
    }

    @Override
    public void onExit(Context context) {
        Utils.logDebug("CellPkgHelperCallback", "onExit");
        disableUnneededCarrierApps(context);
    }

    private void disableUnneededCarrierApps(Context context) {
        if (!isVerizonCellularDevice()) {
            Utils.logDebug("CellPkgHelperCallback", "disabling vz messages");
            disablePackageIfExists(context, "com.verizon.messaging.vzmsgs");
        }
    }

    private static boolean isVerizonCellularDevice() {
        // An unset property does not equal the literal, so a missing value counts as no match.
        String hardwareSku = SystemProperties.get("ro.boot.hardware.sku");
        if (TextUtils.equals("LGW200V", hardwareSku)) {
            return true;
        }

        // Checked only when the hardware SKU did not match; either property alone is enough to
        // return true.
        String carrierSku = SystemProperties.get("ro.carrier");
        if (TextUtils.equals("verizon", carrierSku)) {
            return true;
        }
        return false;
    }

    private static void disablePackageIfExists(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();

        try {
            // Used only as an existence probe with flags 0. NameNotFoundException means the
            // package is not installed, and the method returns without changing anything.
            pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // package not installed
            return;
        }

        // Flags 0 leaves out DONT_KILL_APP, so a running instance of the package is stopped when
        // it is disabled. Changing another package's state needs the matching permission, or this
        // call throws SecurityException.
        pm.setApplicationEnabledSetting(packageName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
    }
}
