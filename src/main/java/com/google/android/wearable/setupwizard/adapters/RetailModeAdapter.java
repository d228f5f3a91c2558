/*
 * Handles command 6. It disables the resolved default desk-dock activity unless that activity
 * belongs to the wearable app, then starts the settings retail service.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.google.android.clockwork.settings.SettingsIntents;
import com.google.android.wearable.setupwizard.core.CommandAdapter;

public class RetailModeAdapter implements CommandAdapter {

    private Context mContext;

    public RetailModeAdapter(Context context) {
        mContext = context;
    }

    @Override
    public void onCommand(Bundle data) {
        PackageManager pm = mContext.getPackageManager();
        Intent dockIntent = new Intent(Intent.ACTION_MAIN);
        dockIntent.addCategory(Intent.CATEGORY_DESK_DOCK);
        // Finds the activity that a desk-dock main intent would launch by default; it is null when
        // none matches.
        ResolveInfo dockInfo = pm.resolveActivity(dockIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (dockInfo != null && dockInfo.activityInfo != null) {
            // The wearable app's own dock activity is kept enabled.
            if (!"com.google.android.wearable.app".equals(dockInfo.activityInfo.packageName)) {
                ComponentName dockComponent =
                        new ComponentName(dockInfo.activityInfo.packageName,
                                dockInfo.activityInfo.name);
                // DONT_KILL_APP leaves the owning process running while the component is disabled.
                pm.setComponentEnabledSetting(dockComponent,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            }
        }
        // The retail service starts whether or not a dock activity was disabled.
        mContext.startService(new Intent("com.google.android.clockwork.settings.ENTER_RETAIL")
                .setComponent(SettingsIntents.RETAIL_SERVICE_COMPONENT));
    }

    @Override
    public int getCommand() {
        return 6;
    }

}
