/*
 * Exposes the IDs of a dark and a light navigation bar style.
 */
package com.android.setupwizardlib;

public final class R$style
{

    public static final int SuwNavBarThemeDark = 0x7f0e0035;

    public static final int SuwNavBarThemeLight = 0x7f0e0036;
}
