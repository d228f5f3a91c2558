package com.google.android.clockwork.common.concurrent;

import java.util.concurrent.Executor;

/**
 * Runs each task on its delegate, wrapped by its dumper into an InstrumentedTask, which records
 * when the task was queued, ran and finished.
 */
public class InstrumentedExecutor implements Executor {

    private final String mName;
    private final Executor mDelegate;
    private final ExecutorDumper mDumper;

    public InstrumentedExecutor(String name, Executor delegate, ExecutorDumper dumper) {
        mName = name;
        mDelegate = delegate;
        mDumper = dumper;
    }

    @Override
    public void execute(Runnable task) {
        mDelegate.execute(mDumper.createFutureTask(mName, task, null));
    }
}
