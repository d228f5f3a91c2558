/*
 * Lets a listener watch every touch event that passes through this layout. Each intercepted event
 * goes to the listener. The layout never claims a gesture, so the framework's normal dispatch to
 * children carries on afterwards.
 */
package com.google.android.wearable.setupwizard.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchMonitoringFrameLayout
        extends FrameLayout {

    /**
     * Optional and may be null. When it is null, events still reach the children.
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
        // Returning false means this layout never takes over the touch stream from its children,
        // whose normal dispatch delivers each event to them once.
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
