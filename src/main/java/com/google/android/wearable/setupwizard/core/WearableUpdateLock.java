/*
 * Wraps an android.os.UpdateLock with a held flag so acquire and release are idempotent: repeated
 * acquires take the lock once, and a release without a prior acquire only logs.
 */
package com.google.android.wearable.setupwizard.core;

import android.os.UpdateLock;

import com.google.android.clockwork.common.logging.LoggingUtils;

/**
 * Wrap UpdateLock interactions for Clockwork.
 */
public class WearableUpdateLock {
  private final String TAG = WearableUpdateLock.class.getSimpleName();

  private final UpdateLock mLock = new UpdateLock("WearableUpdateLock");
  /**
   * Set in acquire before mLock.acquire and cleared in release after mLock.release; both methods
   * check it before touching the lock.
   */
  private boolean mLockHeld;

  /**
   * Acquires the UpdateLock if we haven't already acquired it since the last {@code #release()}
   * call.
   */
  public void acquire() {
    if (!mLockHeld) {
      mLockHeld = true;
      mLock.acquire();
      LoggingUtils.logDebugOrNotUser(TAG, "acquiring lock");
    } else {
      LoggingUtils.logDebugOrNotUser(TAG, "lock already held");
    }
  }

  /**
   * Releases the UpdateLock if we've previously acquired it; otherwise, this is a no-op.
   */
  public void release() {
    if (mLockHeld) {
      mLock.release();
      LoggingUtils.logDebugOrNotUser(TAG, "releasing lock");
      mLockHeld = false;
    } else {
      LoggingUtils.logDebugOrNotUser(TAG, "releasing but lock not held");
    }
  }
}
