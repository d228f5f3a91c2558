/*
 * Wraps Context receiver registration with a per-instance flag, so register and unregister only
 * reach the Context when the state actually changes. Subclasses supply the filter and, optionally,
 * a permission that senders must hold.
 */
package com.google.android.clockwork.common.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import javax.annotation.Nullable;

/**
 * An abstract implementation of BroadcastReceiver which stores the
 * registered/unregistered state of the receiver based on calls to {@link #register(Context)}
 * and {@link #unregister(Context)}. This prevents the common bug of mismatching calls
 * to register with the Context and unregister with the Context, which results in
 * an app crashing.
 */
public abstract class StatefulBroadcastReceiver extends BroadcastReceiver {

    /**
     * Flipped by register and unregister. A second register without an unregister in between
     * returns null and leaves the Context untouched.
     */
    private boolean mRegistered = false;

    /**
     * Calls {@link Context#registerReceiver(BroadcastReceiver, IntentFilter)} if and only
     * if the receiver is not already registered. Subclasses may override {@link #getPermission()}
     * to use the version of {@code registerReceiver} which takes a permission string.
     *
     * @param context The Context to use for {@code registerReceiver}
     * @return The return value of {@code context.registerReceiver}, or null if already registered
     */
    @Nullable
    public Intent register(Context context) {
        if (!mRegistered) {
            mRegistered = true;

            IntentFilter filter = getIntentFilter();
            String permission = getPermission();

            // A non-null permission selects the four-argument form. Its null scheduler delivers
            // broadcasts on the main thread, as the two-argument form also does.
            if (permission != null) {
                return context.registerReceiver(this, filter, permission, null);
            }
            return context.registerReceiver(this, filter);
        }
        return null;
    }

    /**
     * Unregisters this receiver with its Context, if and only if it is registered.
     */
    public void unregister(Context context) {
        if (mRegistered) {
            // Cleared before unregisterReceiver, so a second unregister call never reaches the
            // Context.
            mRegistered = false;
            context.unregisterReceiver(this);
        }
    }

    /**
     * The default of null keeps register on the two-argument registerReceiver; override it to
     * require senders to hold the returned permission.
     */
    @Nullable
    protected String getPermission() {
        return null;
    }

    /**
     * Returns the IntentFilter which the receiver uses; it will be used for
     * {@link #register(Context)}.
     */
    protected abstract IntentFilter getIntentFilter();
}
