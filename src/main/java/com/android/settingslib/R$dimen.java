/*
 * Exposes dimension resource IDs for a usage graph; each resolves to a size at runtime.
 */
package com.android.settingslib;

public final class R$dimen
{

    public static final int usage_graph_divider_size = 0x7f09004e;

    public static final int usage_graph_dot_interval = 0x7f090052;

    public static final int usage_graph_dot_size = 0x7f090051;

    public static final int usage_graph_line_corner_radius = 0x7f090050;

    public static final int usage_graph_line_width = 0x7f09004f;
}
