/*
 * Exposes the resource ID code passes to look up a usage-graph dot color.
 */
package com.android.settingslib;

public final class R$color
{

    public static final int usage_graph_dots = 0x7f080036;
}
