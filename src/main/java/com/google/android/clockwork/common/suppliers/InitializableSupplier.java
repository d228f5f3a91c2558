/*
 * Holds one value that may be set exactly once through init, plus a separate test value that can
 * be set and cleared on its own. Every write to either field goes through mLock, so threads
 * calling these methods see each other's changes in a consistent order.
 */
package com.google.android.clockwork.common.suppliers;

import android.support.annotation.VisibleForTesting;

import com.google.common.base.Preconditions;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A container for a single object that is initialized once, with an optional test value.
 */
@ThreadSafe
public final class InitializableSupplier<V> {
    /**
     * Single monitor for both value fields; because it is private, outside code cannot synchronize
     * on it and block these methods.
     */
    private final Object mLock = new Object();

    @GuardedBy("mLock") @Nullable private V mValue;
    @GuardedBy("mLock") @Nullable private V mTestValue;

    /**
     * Initializes this supplier with the contained object.
     */
    public void init(V v) {
        // Null is rejected before the lock is taken, so a null argument throws
        // NullPointerException and leaves any stored value untouched.
        Preconditions.checkNotNull(v, "Cannot initialize with a null value!");
        synchronized (mLock) {
            // A second init throws IllegalStateException; clearInstance sets mValue back to null,
            // which allows init to succeed again.
            Preconditions.checkState(mValue == null, "Cannot initialize more than once!");
            mValue = v;
        }
    }

    /**
     * Sets this container's test value.
     */
    @VisibleForTesting
    public void setTestInstance(V v) {
        synchronized (mLock) {
            mTestValue = v;
        }
    }

    /** Clears this container's test value. */
    @VisibleForTesting
    public void clearTestInstance() {
        synchronized (mLock) {
            mTestValue = null;
        }
    }

    /**
     * Clears the previously initialized value.
     */
    @VisibleForTesting
    public void clearInstance() {
        synchronized (mLock) {
            mValue = null;
        }
    }
}
