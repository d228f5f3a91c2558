/*
 * Hosts the status step: it builds the chain of sub-controllers run by one StatusController and
 * acts as their shared UiCallbacks. Every controller therefore draws on the same spinner, icon,
 * text and background views, which doCreate looks up. generateController picks the chain based on
 * whether the device was set up before. The spinner and icon view are shown one at a time, and
 * mProgressVisible remembers which so that onResume can restore what onPause hid. Ambient mode
 * hides the image frame and paints the content background black.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.graphics.Color;
import android.graphics.drawable.AnimatedVectorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.clockwork.common.os.DefaultMinimalHandler;
import com.google.android.clockwork.utils.DefaultLocalBroadcastBus;
import com.google.android.clockwork.utils.WakeUtils;
import com.google.android.clockwork.views.AnimatedVectorDrawableLooper;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StatusActivity extends BaseActivity<StatusController> implements StatusController.UiCallbacks {
    private View mBackgroundView;
    private View mImageFrame;
    private ImageView mAnimatedProgressBar;
    private TextView mText;
    private ImageView mIconView;
    private int mBackgroundColor;
    private int mSuccessBackgroundColor;
    /**
     * Loops the spinner's animated vector drawable. It is started in onResume and stopped in
     * onPause.
     */
    private AnimatedVectorDrawableLooper mAnimationLooper;
    /**
     * Last value passed to setProgressSpinnerVisible, kept because onPause hides both the spinner
     * and the icon view.
     */
    private boolean mProgressVisible;

    @Override
    protected void doCreate(final Bundle savedInstanceState) {
        setContentView(R.layout.status_activity);
        mImageFrame = findViewById(R.id.image_frame);
        mText = (TextView) findViewById(R.id.text);
        mText.setText(R.string.setup_checking_for_updates);
        mAnimatedProgressBar = (ImageView) findViewById(R.id.progress_image);
        mAnimatedProgressBar.setImageResource(R.drawable.lowpowerspinner_animation);
        mBackgroundView = findViewById(R.id.content_wrapper);
        mAnimationLooper = new AnimatedVectorDrawableLooper(mAnimatedProgressBar, new Handler(), (AnimatedVectorDrawable) mAnimatedProgressBar.getDrawable());
        mBackgroundColor = ContextCompat.getColor(this, R.color.postpair_window_background);
        mSuccessBackgroundColor = ContextCompat.getColor(this, R.color.success_window_background);
        mIconView = (ImageView) findViewById(R.id.icon_image);
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    protected StatusController generateController() {
        final AdapterManager adapterManager = AdapterManager.get(getApplicationContext());
        final LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // This one instance is shared by the check-in, progression and final-hold controllers, so
        // they all read the same status and opt-ins.
        final StatusUpdater statusUpdater = new DefaultStatusUpdater(getApplicationContext());
        final CheckinController checkinController = new CheckinController(DefaultLogger.get(getApplicationContext()), adapterManager, new DefaultLocalBroadcastBus(getApplicationContext()), statusUpdater, new CheckinControllerConfig(getPackageManager()), this);
        final ProgressionController progressionController = new ProgressionController(statusUpdater, this, new DefaultMinimalHandler(new Handler()));
        final WaitingController waitingController = new WaitingController(DefaultLogger.get(getApplicationContext()), localBroadcastManager, this, new DefaultMinimalHandler(new Handler()));
        final FinalHoldController finalHoldController = new FinalHoldController(DefaultLogger.get(getApplicationContext()), adapterManager, statusUpdater, this, new DefaultMinimalHandler(new Handler()));
        // On a device already set up, the chain is the waiting step alone. It is preceded by the
        // progression step when the launch intent has upgrade_accounts set to true; a missing
        // extra counts as false.
        if (Utils.isPreviouslySetup(getContentResolver())) {
            final List<BaseActivityController> controllers = new ArrayList<>();
            if (getIntent().getBooleanExtra("upgrade_accounts", false)) {
                controllers.add(progressionController);
            }
            controllers.add(waitingController);
            return new StatusController(controllers, localBroadcastManager);
        }
        // First-time setup runs all four steps in this order. StatusController starts each one
        // when the previous one calls nextAction.
        return new StatusController(Arrays.<BaseActivityController>asList(checkinController, progressionController, waitingController, finalHoldController), localBroadcastManager);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies the remembered state, because onPause set both the spinner and the icon view
        // to GONE.
        setProgressSpinnerVisible(mProgressVisible);
        mAnimationLooper.start();
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        mImageFrame.setVisibility(View.GONE);
        // Writes black to the same content_wrapper view that setBackgroundColor uses, so a
        // setBackgroundColor call during ambient replaces the black.
        findViewById(R.id.content_wrapper).setBackgroundColor(Color.BLACK);
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        mImageFrame.setVisibility(View.VISIBLE);
        // Transparent stays until the next setBackgroundColor call.
        findViewById(R.id.content_wrapper).setBackgroundColor(Color.TRANSPARENT);
    }
    
    @Override
    protected void onPause() {
        mAnimatedProgressBar.setVisibility(View.GONE);
        mIconView.setVisibility(View.GONE);
        mAnimationLooper.stop();
        super.onPause();
    }
    
    @Override
    public void wakeScreen() {
        WakeUtils.wakePhone(this, "StatusActivity");
    }
    
    /**
     * The two views are exclusive: showing the spinner hides the icon and hiding it reveals the
     * icon. setIcon on its own therefore never makes an icon appear.
     */
    @Override
    public void setProgressSpinnerVisible(final boolean isVisible) {
        mProgressVisible = isVisible;
        mAnimatedProgressBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        mIconView.setVisibility(isVisible ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public void setIcon(final int iconRes) {
        mIconView.setImageResource(iconRes);
    }
    
    @Override
    public void setText(final int stringRes) {
        mText.setText(stringRes);
    }
    
    /**
     * true selects the success colour and false the regular window background; both are resolved
     * once in doCreate.
     */
    @Override
    public void setBackgroundColor(final boolean usePositiveColor) {
        mBackgroundView.setBackgroundColor(usePositiveColor ? mSuccessBackgroundColor : mBackgroundColor);
    }
}
