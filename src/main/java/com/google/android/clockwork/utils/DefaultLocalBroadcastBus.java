/*
 * Adapts BroadcastListener callbacks onto LocalBroadcastManager receivers inside one process.
 * register wraps each listener in an anonymous BroadcastReceiver that passes on only the Intent,
 * records the pair in a map keyed by listener, and registers the wrapper with the manager.
 * unregister looks the wrapper up by the same listener, removes it from the manager, then drops
 * the map entry. The map is the only link between a listener and its receiver, so unregistering
 * needs an equal listener object.
 */
package com.google.android.clockwork.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;
import android.support.v4.content.LocalBroadcastManager;

import com.google.common.base.Preconditions;

import java.util.HashMap;
import java.util.Map;

/**
 * Local implementation of the {@link BroadcastBus} that uses the {@link LocalBroadcastManager}.
 *
 * <p>Note: Do not use this class to register for system broadcasts.
 */
public class DefaultLocalBroadcastBus implements BroadcastBus {

  private final Context mContext;
  private final LocalBroadcastManager mManager;
  /**
   * Needed because the manager unregisters by receiver, while callers only hold the listener.
   */
  private final Map<BroadcastListener, BroadcastReceiver> mRegistrations;

  public DefaultLocalBroadcastBus(Context context) {
    mRegistrations = new HashMap<BroadcastListener, BroadcastReceiver>();

    // To avoid issues with Context leaks
    mContext = context.getApplicationContext();
    // getInstance hands back one process-wide manager, so every bus built in the process shares
    // the same registrations.
    mManager = LocalBroadcastManager.getInstance(mContext);
  }

  @Override
  @MainThread
  public void register(final BroadcastListener listener, IntentFilter filter) {
    BroadcastReceiver broadcastReceiver =
        new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
            listener.onReceive(intent);
          }
        };
    // A null listener fails here with NullPointerException, after the wrapper is built but before
    // anything reaches the manager.
    mRegistrations.put(Preconditions.checkNotNull(listener), broadcastReceiver);
    mManager.registerReceiver(broadcastReceiver, filter);
  }

  @Override
  @MainThread
  public void unregister(BroadcastListener listener) {
    BroadcastReceiver broadcastReceiver = mRegistrations.get(Preconditions.checkNotNull(listener));
    // An unknown or already unregistered listener gives a null lookup and fails with
    // IllegalArgumentException, leaving the manager untouched.
    Preconditions.checkArgument(
        broadcastReceiver != null, "Trying to unregister a listener that was not registered.");
    mManager.unregisterReceiver(broadcastReceiver);
    mRegistrations.remove(listener);
  }
}
