package com.android.settingslib;

/** Resource ids of the com.android.settingslib library, one nested class per resource type. */
public final class R {

    /*
     * Exposes the resource ID code passes to look up a usage-graph dot color.
     */
    public static final class color
    {

        public static final int usage_graph_dots = 0x7f080036;
    }

    /*
     * Exposes dimension resource IDs for a usage graph; each resolves to a size at runtime.
     */
    public static final class dimen
    {

        public static final int usage_graph_divider_size = 0x7f09004e;

        public static final int usage_graph_dot_interval = 0x7f090052;

        public static final int usage_graph_dot_size = 0x7f090051;

        public static final int usage_graph_line_corner_radius = 0x7f090050;

        public static final int usage_graph_line_width = 0x7f09004f;
    }

    /*
     * Exposes the string resource ID for a failed Wi-Fi scan message.
     */
    public static final class string
    {

        public static final int wifi_fail_to_scan = 0x7f0d0048;
    }
}
