/*
 * View IDs passed to findViewById to reach the nav bar's back, more and next views.
 */
package com.android.setupwizardlib;

public final class R$id
{

    public static final int suw_navbar_back = 0x7f0b0111;

    public static final int suw_navbar_more = 0x7f0b0112;

    public static final int suw_navbar_next = 0x7f0b0113;
}
