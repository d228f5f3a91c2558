/*
 * Builds the instance once, on the first get, under the supplier's lock, from the application
 * context rather than the caller's context. Later calls return that same instance and ignore their
 * context.
 */
package com.google.android.clockwork.common.suppliers;

import android.content.Context;

/** Supplies one instance per process, made on first request from the application context. */
public final class LazyContextSupplier<T> {

    /** Makes the instance. */
    public interface InstanceCreator<T> {
        T createNewInstance(Context context);
    }

    private final InstanceCreator<T> mCreator;
    private final String mName;
    private T mInstance;

    public LazyContextSupplier(InstanceCreator<T> creator, String name) {
        mCreator = creator;
        mName = name;
    }

    public synchronized T get(Context context) {
        // A creator that returns null leaves mInstance null, so the next get calls the creator
        // again.
        if (mInstance == null) {
            mInstance = mCreator.createNewInstance(context.getApplicationContext());
        }
        return mInstance;
    }

    @Override
    public String toString() {
        return "LazyContextSupplier[" + mName + "]";
    }
}
