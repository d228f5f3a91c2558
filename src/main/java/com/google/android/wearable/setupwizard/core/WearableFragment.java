/*
 * Base fragment for wearable screens, with empty ambient-mode hooks and a generic-motion hook that
 * reports every event as unhandled, all for subclasses to override.
 */
package com.google.android.wearable.setupwizard.core;

import android.app.Fragment;
import android.view.MotionEvent;

/**
 * Subclass for wearable fragments.
 */
public class WearableFragment extends Fragment {
  // Noop by default.
  public void onEnterAmbient() {}
  public void onExitAmbient() {}

  // By default, pass through generic motion events.
  public boolean onGenericMotionEvent(MotionEvent event) {
    return false;
  }
}
