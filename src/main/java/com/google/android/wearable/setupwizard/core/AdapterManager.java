/*
 * Process-wide registry that maps command numbers to sets of CommandAdapters. register groups
 * adapters by their getCommand value. onCommand hands the data to every adapter in the matching
 * group. Session resume and complete are forwarded to the adapters that also implement
 * LifecycleCallback; SystemUpdateAdapter, for example, uses them to acquire and release its lock.
 */
package com.google.android.wearable.setupwizard.core;

import static com.google.android.clockwork.common.logging.LoggingUtils.logDebugOrNotUser;

import android.content.Context;
import android.os.Bundle;
import android.util.ArraySet;
import android.util.SparseArray;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * Dispatches commands to registered CommandAdapters and forwards session lifecycle callbacks to
 * them. Register adapters using the {@link #register(CommandAdapter)} method.
 */
public class AdapterManager implements LifecycleCallback {
    /**
     * Created on the first get call and kept for the process. Only the context from that first
     * call is stored; later contexts are ignored.
     */
    private static AdapterManager sInstance;
    /**
     * Each key is a command number, and each value holds every adapter registered for it.
     */
    private SparseArray<Set<CommandAdapter>> mAdapters;
    private Context mContext;

    private AdapterManager(Context context) {
        mAdapters = new SparseArray<>();
        mContext = context;
    }

    public static AdapterManager get(Context context) {
        if (sInstance == null) {
            sInstance = new AdapterManager(context);
        }
        return sInstance;
    }

    /** Register a new command adapter for the command it handles. */
    public void register(CommandAdapter commandAdapter) {
        // A negative indexOfKey means no set exists yet for this command.
        if (mAdapters.indexOfKey(commandAdapter.getCommand()) < 0) {
            mAdapters.put(commandAdapter.getCommand(), new ArraySet<CommandAdapter>());
        }

        Set<CommandAdapter> adapterSet = mAdapters.get(commandAdapter.getCommand());
        // Being a set, it ignores a second registration of the same instance, but two distinct
        // instances for one command both run.
        adapterSet.add(commandAdapter);
    }

    public void onCommand(int command) {
        onCommand(command, null);
    }

    /**
     * Adapters run on the caller's thread, one after another; an exception from one stops the rest
     * of the loop.
     */
    public void onCommand(int command, @Nullable Bundle data) {
        logDebugOrNotUser("AdapterManager", "onCommand: %s data present: %s", command,
            data != null);
        // Unregistered commands are dropped silently; nothing is queued for adapters that register
        // later.
        if (mAdapters.indexOfKey(command) < 0) {
            // Nothing is interested in this command.
            return;
        }

        for (CommandAdapter adapter : mAdapters.get(command)) {
            adapter.onCommand(data);
        }
    }

    @Override
    public void onSessionResume() {
        // Each adapter sits under exactly one key, its getCommand value, so it gets one call per
        // registration.
        for (int i = mAdapters.size() - 1; i >= 0; i--) {
            Set<CommandAdapter> adapters = mAdapters.valueAt(i);

            for (CommandAdapter adapter : adapters) {
                if (adapter instanceof LifecycleCallback) {
                    ((LifecycleCallback) adapter).onSessionResume();
                }
            }
        }
    }

    @Override
    public void onSessionComplete() {
        for (int i = mAdapters.size() - 1; i >= 0; i--) {
            Set<CommandAdapter> adapters = mAdapters.valueAt(i);

            for (CommandAdapter adapter : adapters) {
                if (adapter instanceof LifecycleCallback) {
                    ((LifecycleCallback) adapter).onSessionComplete();
                }
            }
        }
    }
}
