/*
 * Lets a listener watch every touch event that passes through this layout. Each intercepted event
 * goes first to the listener and is then dispatched straight to the first child. The layout never
 * claims a gesture, so the framework's normal dispatch to children carries on afterwards.
 */
package com.google.android.wearable.setupwizard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TouchMonitoringFrameLayout
        extends FrameLayout {

    /**
     * Optional and may be null. When it is null, events still reach the first child.
     */
    private OnInterceptTouchListener mListener;

    public TouchMonitoringFrameLayout(Context context) {
        super(context);
    }

    public TouchMonitoringFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchMonitoringFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Sets a touch listener that will be invoked whenever {@link #onInterceptTouchEvent} is called.
     *
     * @param listener the listener which should be called on every touch of the view
     */
    public void setOnInterceptTouchListener(OnInterceptTouchListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mListener != null) {
            mListener.onInterceptTouchEvent(ev);
        }
        // Only the child at index 0 receives the direct dispatch. If the layout has no children,
        // this step is skipped.
        View v = getChildAt(0);
        if (v != null) {
            v.dispatchTouchEvent(ev);
        }
        // Returning false means this layout never takes over the touch stream from its children.
        return false;
    }

    /**
     * Interface definition for a callback to be invoked when an event is intercepted by a
     * {@link TouchMonitoringFrameLayout}.
     */
    public interface OnInterceptTouchListener {
        /**
         * Calls back when an event was intercepted by a {@link TouchMonitoringFrameLayout}.
         *
         * @param ev the dispatched event
         */
        void onInterceptTouchEvent(MotionEvent ev);
    }
}
