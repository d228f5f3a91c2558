package com.google.android.clockwork.setup;

public final class R$color {
 public static final int cw_blue=2131230787;
 public static final int cw_wof_gray=2131230788;
}
