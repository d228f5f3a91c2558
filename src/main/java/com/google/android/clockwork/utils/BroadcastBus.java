package com.google.android.clockwork.utils;

import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.MainThread;

/** Allows code to receive broadcasts of and listen for specific {@link Intent} */
public interface BroadcastBus {

  /**
   * Registers to receive an {@code Intent}.
   *
   * <p>If you consistently register for the same intent, register only in {@link
   * Activity#onResume()} and also unregister in {@link Activity#onPause()} to avoid leaks.
   *
   * @param listener the listener to receive the intent
   * @param intentFilter The matching rules to check against received intents
   */
  @MainThread
  void register(BroadcastListener listener, IntentFilter intentFilter);

  /**
   * Unregisters a {@code Intent} listener.
   *
   * <p><b>Throws</b> IllegalArgumentException if the {@code BroadcastListener} has not been
   * registered.
   */
  @MainThread
  void unregister(BroadcastListener listener);

  /**
   * Listener for receiving a broadcast.
   *
   * <p>Must be registered and unregistered with the {@link BroadcastBus}.
   */
  interface BroadcastListener {

    /** Callback for receiving a broadcast. */
    @MainThread
    void onReceive(Intent intent);
  }
}
