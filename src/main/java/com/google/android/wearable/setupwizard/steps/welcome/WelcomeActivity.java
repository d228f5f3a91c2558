/*
 * Builds the welcome step's controller and serves as its Ui, switching the background between
 * black in ambient mode and the welcome color otherwise. Each touch reaches the gesture detector
 * before normal dispatch. The detector and title animation run only between onResume and onPause.
 * Ambient entry and exit are forwarded to the controller after the base class handles them.
 */
package com.google.android.wearable.setupwizard.steps.welcome;

import android.app.AlarmManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;

import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.views.DefaultTapTwoFingerHoldDetector;
import com.google.android.wearable.setupwizard.views.LocalizedWelcomeMessageTextView;
import com.google.android.wearable.setupwizard.views.TapTwoFingerHoldDetector;

/** The welcome screen: its title in each of the user's languages; a tap begins setup. */
public class WelcomeActivity extends BaseActivity<WelcomeController>
        implements WelcomeController.Ui {

    private TapTwoFingerHoldDetector mGestureDetector;
    private LocalizedWelcomeMessageTextView mTitle;

    @Override
    protected WelcomeController generateController() {
        // The detector stored here is the same object handed to the controller. onResume, onPause
        // and dispatchTouchEvent use this field, so they rely on the controller having been
        // generated first.
        mGestureDetector = new DefaultTapTwoFingerHoldDetector();
        // Passes this activity as the Ui and reads the idle shutdown delay, in seconds, from an
        // integer resource.
        return new WelcomeController(DefaultLogger.get(getApplicationContext()),
                AdapterManager.get(getApplicationContext()), mGestureDetector,
                new DefaultAccessibilityProvider(this), this, getContentResolver(),
                DefaultBluetoothModeManager.INSTANCE.get(this),
                getSystemService(AlarmManager.class), getSystemService(PowerManager.class),
                getResources().getInteger(R.integer.welcome_idle_shutdown_seconds));
    }

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.welcome_activity);
        // The title can only be found after setContentView has inflated the layout.
        mTitle = findViewById(R.id.welcome_title);
        // Starts with the regular background before any ambient event arrives.
        setRegularDisplayMode();
    }

    @Override
    protected void doDestroy() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        mGestureDetector.start();
        mTitle.startWelcomeMessageAnimation();
    }

    @Override
    protected void onPause() {
        // Stops in the reverse order of onResume, and before super.onPause.
        mTitle.stopWelcomeMessageAnimation(false);
        mGestureDetector.stop();
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The detector's result is ignored and super still dispatches. The detector therefore sees
        // every touch, including those a child view consumes.
        mGestureDetector.onTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        getController().enterAmbientMode();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        getController().exitAmbientMode();
    }

    @Override
    public void setAmbientDisplayMode() {
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
    }

    @Override
    public void setRegularDisplayMode() {
        getWindow().getDecorView().setBackgroundColor(getColor(R.color.welcome_background));
    }
}
