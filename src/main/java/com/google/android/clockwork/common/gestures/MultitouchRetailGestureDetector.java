/*
 * Counts lifts of secondary fingers while a main finger is down and reports the retail pattern
 * once, when the fifth such tap arrives. State lives in three fields that reset() clears. A first
 * finger going down, a pointer reusing the main id, the main finger lifting, the last finger
 * lifting or a cancel all start the count over.
 */
package com.google.android.clockwork.common.gestures;

import android.view.MotionEvent;

/**
 * This detector recognizes developer-mode gestures on multi-touch retail displays.
 * The only gesture supported is 5 extra taps.
 */
public class MultitouchRetailGestureDetector {
    private final DeveloperGestureTracker.Listener mListener;
    /**
     * Pointer id of the first finger down; INVALID_POINTER_ID when no main finger is tracked.
     */
    private int mMainPointer;
    private boolean mRecognized; // true if the current sequence has already been recognized
    private int mTapsDetected;   // number of taps seen so far, not including the main pointer

    /**
     * Creates a detector that sends notifications to listener when the retail pattern
     * has been recognized.
     */
    public MultitouchRetailGestureDetector(DeveloperGestureTracker.Listener listener) {
        mListener = listener;
        reset();
    }

    private void reset() {
        mMainPointer = MotionEvent.INVALID_POINTER_ID;
        mTapsDetected = 0;
        mRecognized = false;
    }

    /** Receives motion events and returns true if this is the retail gesture. */
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
            // First finger down starts the sequence. Remember its pointer id.
            reset();
            mMainPointer = ev.getPointerId(0);
            break;
        }
        case MotionEvent.ACTION_POINTER_DOWN: {
            int index = ev.getActionIndex();
            int id = ev.getPointerId(index);
            // After this reset the main id is invalid, so later lifts of any pointer count as taps
            // until the next ACTION_DOWN.
            if (id == mMainPointer) {
                reset();
            }
            break;
        }
        case MotionEvent.ACTION_POINTER_UP: {
            // A secondary finger going up while the main finger stays down counts as a tap;
            // the main finger going up ends the sequence.
            int index = ev.getActionIndex();
            int id = ev.getPointerId(index);
            if (id != mMainPointer) {
                mTapsDetected++;
                // mRecognized stops later taps from firing again. Example: the fifth lift calls
                // the listener and returns true, while the sixth raises the count to 6 and returns
                // false.
                if (mTapsDetected >= 5 && !mRecognized) {
                    // we're recognized!
                    mRecognized = true;
                    mListener.onRetailPattern();
                    return true;
                }
            } else {
                // The main id becomes invalid here too, so fingers still down count as taps if
                // they lift before the last finger goes up.
                reset();
            }
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            // After the last finger goes up, we can reset regardless
            // (whether we're recognized or not).
            reset();
            break;
        }
        }
        // Every path except the recognizing lift returns false, including taps after the sequence
        // was already recognized.
        return false;
    }
}
