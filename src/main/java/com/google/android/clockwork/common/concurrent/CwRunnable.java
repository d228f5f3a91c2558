package com.google.android.clockwork.common.concurrent;

/** A named Runnable. */
public interface CwRunnable extends Runnable, CwNamed {
}
