/*
 * Turns raw touch events into two outcomes: a single-finger tap, or a two-finger hold that lasts
 * 3000 ms. It tracks the pointer ids of the first and second fingers. Results go to the callback
 * as messages on a Handler, so they arrive after onTouchEvent returns. A hold is reported as
 * started when the delayed message fires and as ended when reset finds that it had fired. Events
 * are handled only between start and stop.
 */
package com.google.android.wearable.setupwizard.views;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import com.google.android.wearable.setupwizard.Utils;

public class DefaultTapTwoFingerHoldDetector implements TapTwoFingerHoldDetector {
    private static final String TAG = "WelcomeGestureDetector";

    /**
     * The second finger must stay down this long before the hold is reported; lifting earlier
     * removes the pending message and reports nothing.
     */
    private static final int HOLD_TIMEOUT_MS = 3000;

    private static final int FINGER_UP = 2;
    private static final int TWO_FINGER_HOLD = 1;
    private static final int TAP = 3;

    /**
     * Starts false, so events are ignored until start is called.
     */
    private boolean mEnabled;

    // The pointerId of the first finger. Either for tap or two finger hold.
    private int mOriginPointer;

    // The pointerId of the second finger. For two finger hold.
    private int mSecondaryPointer;

    private Callback mCallback;

    /**
     * Messages that arrive while no callback is set are dropped. A tap also resets the pointer
     * state after the callback runs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mCallback == null) {
                return;
            }
            switch (msg.what) {
                case TWO_FINGER_HOLD:
                    mCallback.onTwoFingerHold(/* holding */ true);
                    break;
                case FINGER_UP:
                    mCallback.onTwoFingerHold(/* holding */ false);
                    break;
                case TAP:
                    mCallback.onTap();
                    reset();
                    break;
            }
        }
    };

    public DefaultTapTwoFingerHoldDetector() {
        reset();
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnabled) {
            return false;
        }

        switch(event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only the first finger of a gesture is recorded; the field is -1 after reset.
                if (mOriginPointer <= -1) {
                    Utils.logDebug(TAG, "origin pointer down");
                    mOriginPointer = event.getPointerId(0);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the first extra finger counts, and only after an origin finger is down; any
                // further fingers are ignored.
                if (mOriginPointer >= 0 && mSecondaryPointer <= -1) {
                    Utils.logDebug(TAG, "two finger hold detected");
                    mSecondaryPointer = event.getPointerId(event.getActionIndex());
                    mHandler.sendMessageDelayed(Message.obtain(mHandler, TWO_FINGER_HOLD),
                            HOLD_TIMEOUT_MS);

                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture is neither a tap nor a hold any more.
                reset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                if (mOriginPointer >= 0) {
                    // Scans every pointer still in the event, not only the one being lifted. It
                    // stops at the first tracked id found from the highest index down, and that
                    // ends the gesture.
                    for (int i = event.getPointerCount() - 1; i >= 0; --i) {
                        int pointerId = event.getPointerId(i);
                        if (pointerId == mOriginPointer || pointerId == mSecondaryPointer) {
                            // Only the origin pointer being lifted without a second finger is a tap.
                            boolean sendTap = pointerId == mOriginPointer && mSecondaryPointer < 0;
                            reset();
                            if (sendTap) {
                                Utils.logDebug(TAG, "detected tap");
                                Message.obtain(mHandler, TAP).sendToTarget();
                            }
                            break;
                        }
                    }
                }
        }

        // While enabled, every event is consumed, whatever its outcome.
        return true;
    }

    public void start() {
        mEnabled = true;
    }

    public void stop() {
        reset();
        mEnabled = false;
    }

    private void reset() {
        Utils.logDebug(TAG, "reset");

        // A hold is known to have been reported when a second finger was tracked and its delayed
        // message is no longer queued; only then is a release sent.
        boolean sendFingerUp = mSecondaryPointer > -1 && !mHandler.hasMessages(TWO_FINGER_HOLD);

        mHandler.removeCallbacksAndMessages(null);

        mOriginPointer = mSecondaryPointer = -1;

        if (sendFingerUp) {
            Message.obtain(mHandler, FINGER_UP).sendToTarget();
        }
    }

    @Override
    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }
}
