/*
 * Loops an AnimatedVectorDrawable shown in a host view, honoring the start and repeat delay fields
 * when they are non-zero. start shows the view and starts the drawable, posting that step through
 * the handler when the view is in layout or a start delay is set. The drawable's end callback
 * posts a reset, then either restarts it at once or posts a delayed restart. The mStop flag, read
 * by these posted steps, lets stop end the loop, while stop also drops any pending start and hides
 * the view.
 */
package com.google.android.clockwork.views;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;

/**
 * A simple looping animator for looping an {@code AnimatedVectorDrawable}.
 */
public class AnimatedVectorDrawableLooper extends Animatable2.AnimationCallback {

  /**
   * Both delays are in milliseconds; zero means no wait, so start and the reset step run the
   * drawable without posting.
   */
  private long mStartDelayMs;
  private long mRepeatDelayMs;

  private final View mHostView;
  private final Handler mHandler;

  private AnimatedVectorDrawable mDrawable;

  private boolean mStop;
  /**
   * Set from the first end callback until its posted reset runs, so repeated end callbacks in
   * between queue only one reset.
   */
  private boolean mIsResetting;

  /**
   * @param hostView the view animating the {@link AnimatedVectorDrawable}
   * @param handler the handler for posting {@code runnable} for delayed looping
   * @param animation the vector drawable we are looping
   */
  public AnimatedVectorDrawableLooper(View hostView,
      Handler handler,
      AnimatedVectorDrawable animation) {
    mHostView = hostView;
    mHandler = handler;
    mDrawable = animation;
    if (mDrawable != null) {
      // Registering here is what makes onAnimationEnd drive the loop; with a null drawable no
      // callback is registered.
      mDrawable.registerAnimationCallback(this);
    }
  }

  public void start() {
    // Allow chance to start
    mStop = false;

    boolean hasLayout = mHostView.isInLayout();

    // Defer the start while in layout or when a start delay is set
    if (hasLayout || mStartDelayMs != 0) {
      // Post code to honor any delays
      mHandler.postDelayed(mStartAnimation, mStartDelayMs);
    } else {
      mStartAnimation.run();
    }
  }

  public void stop() {
    // Hide the view, deferring it while in layout
    Runnable hide = new Runnable() {
      @Override
      public void run() {
        mHostView.setVisibility(View.GONE);
      }
    };

    // mStop is raised whether or not the drawable still runs, so a coming end callback or a reset
    // already posted by one hides the view instead of restarting it.
    mStop = true;
    // Drops a start still waiting on a delay or on layout, so it cannot make the view visible
    // again.
    mHandler.removeCallbacks(mStartAnimation);
    if (!mHostView.isInLayout()) {
      hide.run();
    } else {
      mHandler.post(hide);
    }
  }

  // This runnable means start animating a stopped drawable
  private final Runnable mStartAnimation = new Runnable() {
    @Override
    public void run() {
      if (!mStop) {
        mHostView.setVisibility(View.VISIBLE);
        mStop = false;
        mDrawable.start();
        return;
      }

      // Otherwise the animation was stopped during deferral
    }
  };

  @Override
  public void onAnimationEnd(Drawable d) {
    if (mIsResetting) {
      // A reset is already pending, nothing to do.
      return;
    }
    mIsResetting = true;

    // Make changes outside of an animation frame
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        // This resets the current AVD and stops it
        mDrawable.reset();
        mIsResetting = false;

        // We may have been asked to stop the animation while resetting
        if (!mStop) {
          // Honor the repeat delay if any was set
          if (mRepeatDelayMs != 0) {
            // The restart goes through mStartAnimation, so a stop during the repeat delay removes
            // it and ends the loop.
            mHandler.postDelayed(mStartAnimation, mRepeatDelayMs);
          } else {
            // Continue immediately looping the animation
            mDrawable.start();
          }

          // Otherwise we are stopped from animating
        } else {
          mHostView.setVisibility(View.GONE);
        }
      }
    });
  }
}
