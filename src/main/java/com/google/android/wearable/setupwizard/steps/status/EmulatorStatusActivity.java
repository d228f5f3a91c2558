/*
 * Shows a looping low-power spinner while its controller waits for external setup to finish. The
 * looper is created once in doCreate, then started in onResume and stopped in onPause, so the
 * animation runs only while the activity is in the foreground.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.google.android.clockwork.views.AnimatedVectorDrawableLooper;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

public class EmulatorStatusActivity extends BaseActivity<EmulatorStatusController> {

    private ImageView mAnimatedProgressBar;
    private AnimatedVectorDrawableLooper mAnimationLooper;

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.emulator_status_activity);
        mAnimatedProgressBar = (ImageView) findViewById(R.id.progress_image);
        mAnimatedProgressBar.setImageResource(R.drawable.lowpowerspinner_animation);
        // The cast requires the spinner resource to inflate as an AnimatedVectorDrawable.
        mAnimationLooper = new AnimatedVectorDrawableLooper(mAnimatedProgressBar, new Handler(),
                (AnimatedVectorDrawable) mAnimatedProgressBar.getDrawable());
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected EmulatorStatusController generateController() {
        // The controller's logger and local broadcast manager are both obtained from the
        // application context.
        return new EmulatorStatusController(DefaultLogger.get(getApplicationContext()),
                LocalBroadcastManager.getInstance(getApplicationContext()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAnimationLooper.start();
    }

    @Override
    protected void onPause() {
        // Stopping before super.onPause mirrors onResume, which starts the looper after
        // super.onResume.
        mAnimationLooper.stop();
        super.onPause();
    }
}
