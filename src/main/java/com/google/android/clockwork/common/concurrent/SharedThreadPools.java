package com.google.android.clockwork.common.concurrent;

import java.util.concurrent.ExecutorService;

/** The thread pools the watch's executors share: one for user work, one for background work. */
public class SharedThreadPools {

    private final ExecutorService mUserPool;
    private final ExecutorService mBackgroundPool;

    public SharedThreadPools(int cpuCount) {
        // Priority 0 = THREAD_PRIORITY_DEFAULT, 10 = THREAD_PRIORITY_BACKGROUND.
        mUserPool = java.util.concurrent.Executors.newFixedThreadPool(cpuCount,
                new NamedThreadFactory("User", 0, new CwStrictMode.Policy(null)));
        mBackgroundPool = java.util.concurrent.Executors.newCachedThreadPool(
                new NamedThreadFactory("BG", 10, new CwStrictMode.Policy(null)));
    }

    public ExecutorService getUserPool() {
        return mUserPool;
    }

    public ExecutorService getBackgroundPool() {
        return mBackgroundPool;
    }
}
