package com.google.android.clockwork.common.concurrent;

/** The watch's executors, as installed in {@link Executors#INSTANCE}. */
public interface IExecutors {
}
