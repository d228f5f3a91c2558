/*
 * Enables and resets this app's own manifest components during a setup session. Each bit of the
 * set mask names one kind of component: 1 activities, 2 services, 4 receivers, 512 providers.
 */
package com.google.android.setupwizard.common.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ComponentHelper {

    /** The home entry that starts setup; it is turned off once setup has ended. */
    private static final String HOME_ACTIVITY = ".SetupWizardHomeActivity";

    private ComponentHelper() {
    }

    /** Enables the components of the given sets and returns how many there are. */
    public static int enableComponentSets(Context context, int sets) {
        return setComponentSets(context, sets, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    /** Puts the components of the given sets back to their manifest state. */
    public static void resetComponentSets(Context context, int sets) {
        setComponentSets(context, sets, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
    }

    public static void disableHome(Context context) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, context.getPackageName() + HOME_ACTIVITY),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private static int setComponentSets(Context context, int sets, int state) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES
                    | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                    | PackageManager.GET_PROVIDERS | PackageManager.MATCH_DISABLED_COMPONENTS);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
        List<ComponentInfo> components = new ArrayList<>();
        addAll(components, (sets & 1) != 0 ? info.activities : null);
        addAll(components, (sets & 2) != 0 ? info.services : null);
        addAll(components, (sets & 4) != 0 ? info.receivers : null);
        addAll(components, (sets & 512) != 0 ? info.providers : null);
        for (ComponentInfo component : components) {
            pm.setComponentEnabledSetting(new ComponentName(component.packageName, component.name),
                    state, PackageManager.DONT_KILL_APP);
        }
        return components.size();
    }

    private static void addAll(List<ComponentInfo> list, ComponentInfo[] components) {
        if (components != null) {
            Collections.addAll(list, components);
        }
    }
}
