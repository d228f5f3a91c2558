/*
 * Exposes the layout resource ID inflated to build a navigation bar view.
 */
package com.android.setupwizardlib;

public final class R$layout
{

    public static final int suw_navbar_view = 0x7f030083;
}
