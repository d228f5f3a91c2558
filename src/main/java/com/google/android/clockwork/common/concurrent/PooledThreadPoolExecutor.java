/*
 * Caps how many submitted tasks run at once on the shared pool. execute queues each task in FIFO
 * order, and startNext hands queued tasks to the pool while fewer than mMaxConcurrent are running.
 * Each wrapped task calls finished when it ends, which frees its slot and starts the next one.
 */
package com.google.android.clockwork.common.concurrent;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs its tasks on a shared pool, at most maxConcurrent of them at once; with 1 they run one
 * after another, in order.
 */
public class PooledThreadPoolExecutor implements Executor {

    private final int mMaxConcurrent;
    private final Executor mPool;
    private final Queue<Runnable> mQueue = new ArrayDeque<>();
    private int mRunning;

    public PooledThreadPoolExecutor(int maxConcurrent, Executor pool) {
        mMaxConcurrent = maxConcurrent;
        mPool = pool;
    }

    @Override
    public synchronized void execute(Runnable task) {
        mQueue.add(task);
        startNext();
    }

    private synchronized void startNext() {
        while (mRunning < mMaxConcurrent && !mQueue.isEmpty()) {
            final Runnable task = mQueue.poll();
            mRunning++;
            mPool.execute(() -> {
                try {
                    task.run();
                } finally {
                    finished();
                }
            });
        }
    }

    private synchronized void finished() {
        mRunning--;
        startNext();
    }
}
