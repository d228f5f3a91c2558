/*
 * Turns fast, axis-aligned flings into direction codes 0 to 3 and keeps the last eight in a
 * rolling history. After each fling it checks the newest entries against three fixed patterns and
 * calls the Listener for every match. onFling filters and classifies the fling, shifts the
 * history, then runs checkPattern once per pattern. The history is static, so all instances share
 * the same eight slots.
 */
package com.google.android.clockwork.common.gestures;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;

/**
 * Listens to fling gestures and attempts to detect developer fling patterns.
 */
public class DeveloperGestureTracker extends SimpleOnGestureListener {

    private static final String TAG = "DevGestures";

    /**
     * Interface to deliver callbacks for developer action events.
     */
    public interface Listener {
        /**
         * Called when the retail fling pattern is seen.
         */
        public void onRetailPattern();

        /**
         * Called when the dismiss fling pattern is seen.
         */
        public void onDismissPattern();

        /**
         * Called when the short dismiss fling pattern is seen.
         */
        public void onShortDismissPattern();
    }

    /**
     * Directions are the codes assigned in onFling: 0 is positive Y velocity, 1 negative Y, 2
     * positive X, 3 negative X. checkPattern compares only as many trailing entries as a pattern
     * has, here all eight.
     */
    private static final int[] PATTERN_RETAIL = {
        1, 1, 0, 0, 3, 2, 3, 2};

    private static final int[] PATTERN_DISMISS = {
        0, 0, 0, 0, 0};

    /**
     * A single code-2 fling matches, so onShortDismissPattern fires for every fast fling with
     * positive X velocity.
     */
    private static final int[] PATTERN_SHORT_DISMISS = {
        2};

    private static class FlingEvent {
        public final int direction;
        public final long time;
        public FlingEvent(int direction, long time) {
            this.direction = direction;
            this.time = time;
        }
    }
    /**
     * Oldest entry at index 0 and newest at index 7; null slots mean fewer than eight flings have
     * been recorded.
     */
    private static final FlingEvent[] mLastFlings = new FlingEvent[8];

    private final Listener mListener;
    private final int mFlingVelocity;

    /**
     * Create a new listener.
     * @param context Context (unused).
     * @param listener Listener to notify of gestures.
     */
    public DeveloperGestureTracker(Context context, Listener listener) {
        this(context, listener, 1000);
    }

    /**
     * Create a new listener.
     * @param context Context (unused).
     * @param listener Listener to notify of gestures.
     * @param flingVelocity minimum fling velocity.
     */
    public DeveloperGestureTracker(Context context, Listener listener, int flingVelocity) {
        mListener = listener;
        mFlingVelocity = flingVelocity;
        if (Log.isLoggable(TAG, Log.VERBOSE)) {
            Log.v(TAG, "setting fling velocity to " + (mFlingVelocity));
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        float velocityXabs = Math.abs(velocityX);
        float velocityYabs = Math.abs(velocityY);

        // Example with the default 1000: velocities (1500, 600) give fastX true, because 1500 >
        // 1000 and 1500 > 1200. Velocities (1500, 800) fail the 2x test, and neither flag is set.
        boolean fastX = velocityXabs > mFlingVelocity && velocityXabs > 2 * velocityYabs;
        boolean fastY = velocityYabs > mFlingVelocity && velocityYabs > 2 * velocityXabs;
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, String.format("fling %d vel %f,%f abs %f,%f fast %s,%s",
                    mFlingVelocity, velocityX, velocityY, velocityXabs, velocityYabs,
                    fastX, fastY));
        }

        // our definition of a really-fast fling is 2x faster than any
        // perpendicular motion. (so a really-fast fling is very precisely
        // horizontal or vertical, in steady motion.)
        if (fastX == fastY) {
            // Neither axis qualified, so the fling goes to the default listener and the history is
            // left untouched.
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        // The fast axis's magnitude already exceeds mFlingVelocity, so one of the four branches
        // always matches and -1 is never stored.
        int direction = -1;
        if (fastX && velocityX > mFlingVelocity) {
            direction = 2;
        } else if (fastX && velocityX < -mFlingVelocity) {
            direction = 3;
        } else if (fastY && velocityY > mFlingVelocity) {
            direction = 0;
        } else if (fastY && velocityY < -mFlingVelocity) {
            direction = 1;
        }
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "got fling direction " + direction);
        }

        int N = mLastFlings.length;
        for (int i = 0; i < N - 1; i++) {
            mLastFlings[i] = mLastFlings[i + 1];
        }
        mLastFlings[N - 1] = new FlingEvent(direction, SystemClock.elapsedRealtime());

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            StringBuilder sb = new StringBuilder();
            for (FlingEvent ev : mLastFlings) {
                sb.append(ev != null ? ev.direction : "X").append(" ");
            }
            Log.d(TAG, "recognized gestures: " + sb);
        }

        // The three patterns are checked independently, so one fling can trigger several
        // callbacks. For example, a positive-X fling that completes the retail pattern also fires
        // onShortDismissPattern.
        if (checkPattern(mLastFlings, PATTERN_RETAIL)) {
            mListener.onRetailPattern();
        }

        if (checkPattern(mLastFlings, PATTERN_DISMISS)) {
            mListener.onDismissPattern();
        }

        if (checkPattern(mLastFlings, PATTERN_SHORT_DISMISS)) {
            mListener.onShortDismissPattern();
        }

        return true;
    }

    // check that at least the last N events reflect the trailing end of the pattern
    private static boolean checkPattern(FlingEvent[] got, int[] expected) {
        long lastTime = 0;
        for (int i = 0; i < expected.length; i++) {
            final FlingEvent ev = got[got.length - i - 1];
            if (ev == null) return false; // not enough events!
            // events are walked newest first, so ev is older than the one seen before it
            if (lastTime != 0 && lastTime - ev.time > 1000) return false; // ignore events > 1s apart
            lastTime = ev.time;
            final int expectedDirection = expected[expected.length - i - 1];
            if (ev.direction != expectedDirection) return false; // directions did not match
        }
        return true;
    }
}
