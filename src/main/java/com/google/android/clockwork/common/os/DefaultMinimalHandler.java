/*
 * Forwards posting and removal of callbacks to a Handler that must be non-null at construction,
 * exposing only those two operations.
 */
package com.google.android.clockwork.common.os;

import android.os.Handler;

import com.google.common.base.Preconditions;

/**
 * Delegates to a Handler directly.
 */
public final class DefaultMinimalHandler {
    private final Handler mHandler;

    public DefaultMinimalHandler(Handler handler) {
        mHandler = Preconditions.checkNotNull(handler);
    }

    public void removeCallbacks(Runnable runnable) {
        mHandler.removeCallbacks(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        mHandler.postDelayed(runnable, delayMillis);
    }
}
