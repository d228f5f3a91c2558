package com.google.android.clockwork.common.concurrent;

/** A task with a name of its own, shown in the executors' history. */
public interface CwNamed {
    String getName();
}
