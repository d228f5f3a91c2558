package com.google.android.clockwork.setup;

public final class R$id {
 public static final int circle=2131427509;
 public static final int name=2131427510;
}
