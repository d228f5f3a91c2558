package com.google.android.clockwork.setup;

public final class R {
public static final class color {
 public static final int cw_blue=2131230787;
 public static final int cw_wof_gray=2131230788;
}
public static final class id {
 public static final int circle=2131427509;
 public static final int name=2131427510;
}
public static final class integer {
 public static final int action_text_faded_alpha=2131492879;
}
}
