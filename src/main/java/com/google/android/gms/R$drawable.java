/*
 * Holds the integer resource IDs of two drawables, assigned once in a static initializer.
 */
package com.google.android.gms;

public final class R$drawable {
    public static final int common_full_open_on_phone;
    public static final int common_ic_googleplayservices;

    static {
        common_full_open_on_phone = 2130837607;
        common_ic_googleplayservices = 2130837628;
    }

    public R$drawable() {
    }
}
