package com.google.android.clockwork.setup;

public final class R$integer {
 public static final int action_text_faded_alpha=2131492879;
}
