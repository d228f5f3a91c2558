package com.google.android.clockwork.setup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Intercepts all touch events, reports them to a listener and forwards them to the first child.
 */
public class TouchInterceptingFrameLayout extends FrameLayout {

  private OnInterceptTouchListener mListener;

  public TouchInterceptingFrameLayout(Context context) {
    super(context);
  }

  public TouchInterceptingFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public TouchInterceptingFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent e) {
    if (mListener != null) {
      mListener.onInterceptTouchEvent(e);
    }

    View v = getChildAt(0);
    if (v != null) {
      v.dispatchTouchEvent(e);
    }

    return true;
  }

  /**
   * Interface for receiving notifications when the user touches the screen
   */
  public interface OnInterceptTouchListener {

    /**
     * Called for each touch event the layout intercepts.
     *
     * @param e MotionEvent that occurred
     */
    void onInterceptTouchEvent(MotionEvent e);
  }
}
