/*
 * Reads the Android Wear version, a capability bitmask and the system edition from the system-info
 * settings URI, with 0 as the default for each. It then builds a SystemInfo, turning the bitmask
 * into a list of capability numbers.
 */
package com.google.android.clockwork.settings.utils;

import android.content.ContentResolver;

import com.google.android.clockwork.common.system.SystemInfo;
import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;

import java.util.ArrayList;

public final class DefaultSystemInfoManager {

    private final SettingsContentResolver mResolver;

    public DefaultSystemInfoManager(ContentResolver contentResolver) {
        mResolver = new DefaultSettingsContentResolver(contentResolver);
    }

    public SystemInfo fetch() {
        long androidWearVersion =
            mResolver.getLongValueForKey(
                SettingsContract.SYSTEM_INFO_URI,
                "android_wear_version",
                0L);

        long rawCapabilities =
            mResolver.getLongValueForKey(
                SettingsContract.SYSTEM_INFO_URI,
                "system_capabilities",
                0L);

        int systemEdition =
                mResolver.getIntValueForKey(
                        SettingsContract.SYSTEM_INFO_URI,
                        "android_wear_system_edition",
                        0);

        return construct(androidWearVersion, rawCapabilities, systemEdition);
    }

    public static SystemInfo construct(
        long androidWearVersion, long rawCapabilities, int systemEdition) {
        ArrayList<Integer> deserializedCapabilities = new ArrayList<>();
        // Bit i-1 stands for capability i, for i from 1 to 7. Example: rawCapabilities 5 (binary
        // 101) gives [1, 3]. Bits 7 and above are ignored.
        for (int i = 1; i < 8; i++) {
            long currentBit = 1 << (i - 1);
            if (currentBit == (rawCapabilities & currentBit)) {
                deserializedCapabilities.add(i);
            }
        }
        return new SystemInfo(androidWearVersion, deserializedCapabilities, systemEdition);
    }

}
