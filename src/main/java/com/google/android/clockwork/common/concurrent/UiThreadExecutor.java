package com.google.android.clockwork.common.concurrent;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Runs its tasks on the handler's thread, the main thread for the watch's UI executor. */
public class UiThreadExecutor implements Executor {

    private final Handler mHandler;

    public UiThreadExecutor(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void execute(Runnable task) {
        mHandler.post(task);
    }
}
