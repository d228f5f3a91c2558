/*
 * Exposes the string resource ID for a failed Wi-Fi scan message.
 */
package com.android.settingslib;

public final class R$string
{

    public static final int wifi_fail_to_scan = 0x7f0d0048;
}
