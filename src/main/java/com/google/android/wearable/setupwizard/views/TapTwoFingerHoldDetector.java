package com.google.android.wearable.setupwizard.views;

import android.view.MotionEvent;

/** Tells a tap from a hold of two fingers, from the touches it is fed while started. */
public interface TapTwoFingerHoldDetector {

    /** Told of the gestures. */
    interface Callback {
        /** True when two fingers have been held long enough, false when they are lifted. */
        void onTwoFingerHold(boolean holding);

        void onTap();
    }

    void setCallback(Callback callback);

    boolean onTouchEvent(MotionEvent event);

    void start();

    void stop();
}
