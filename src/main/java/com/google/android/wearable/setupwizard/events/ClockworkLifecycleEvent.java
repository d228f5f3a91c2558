/*
 * Lifecycle event that carries one int type. When the lifecycle manager fires it, it forwards that
 * type to every registered callback that implements the nested Callback interface and skips all
 * others.
 */
package com.google.android.wearable.setupwizard.events;

import android.content.Context;

import com.google.android.wearable.setupwizard.LifecycleManager;

public class ClockworkLifecycleEvent implements LifecycleManager.Event {
  private int mType;

  public ClockworkLifecycleEvent(int type) {
    mType = type;
  }

  @Override
  public void onEvent(Context context,
      com.google.android.setupwizard.common.lifecycle.LifecycleManager.Callback[] callbacks) {
    // An empty callbacks array delivers nothing, and a null array throws in this for loop.
    for (com.google.android.setupwizard.common.lifecycle.LifecycleManager.Callback callback : callbacks) {
      if (!(callback instanceof Callback)) {
        continue;
      }

      ((Callback) callback).onEvent(context, mType);
    }
  }

  public static interface Callback {
    void onEvent(Context context, int event);
  }
}
