/*
 * Exposes the ID of one theme attribute, resolved against a theme.
 */
package com.android.setupwizardlib;

public final class R$attr
{

    public static final int suwNavBarTheme = 0x7f01007a;
}
