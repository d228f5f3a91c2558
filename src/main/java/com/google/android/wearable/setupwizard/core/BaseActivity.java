/*
 * Base for wizard screens. onCreate is final and fixes the order: orientation, ambient, the
 * initialize hook, controller creation, doCreate, then controller.create. Later lifecycle calls
 * are forwarded to the controller. Controllers move the wizard on with nextAction or finishAction.
 * Those calls reach the main thread through mHandler and, guarded by mActive, launch the next
 * wizard intent for a result. mActive is saved across recreation so the next step is not launched
 * twice, and a canceled result from the next step sets it again so the screen can move on once
 * more.
 */
package com.google.android.wearable.setupwizard.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.wearable.activity.WearableActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.android.setupwizardlib.util.WizardManagerHelper;
import com.google.android.clockwork.utils.WakeUtils;
import com.google.android.wearable.setupwizard.ChargerOrientationHelper;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.Utils;

/**
 * An Activity base class for Wearable devices where creating the UI and initializing the controller
 * are separate operations.
 */
public abstract class BaseActivity<ControllerType extends ActivityController>
        extends WearableActivity implements ActivityController.Client {

    /**
     * onActivityResult matches this code to tell that the launched next step has returned.
     */
    private static final int REQUEST_CODE_NEXT_ACTION = 10000;
    /**
     * NEXT_ACTION keeps this activity alive after launching the next step.
     */
    private static final int NEXT_ACTION = 1;
    /**
     * FINISH_ACTION also finishes this activity.
     */
    private static final int FINISH_ACTION = 2;

    /**
     * True while this screen may still advance. It is cleared once the next step launches, set
     * again when that step is canceled, and saved in the instance state.
     */
    private boolean mActive;
    /**
     * Set only at the end of onCreate, so doDestroy runs only for an activity that completed
     * creation.
     */
    private boolean mCreated;

    /**
     * Read from the caller_forbid_go_back intent extra; allowsGoingBack returns its inverse.
     */
    private boolean mCallerForbidGoBack;

    private ControllerType mController;

    private LocalBroadcastManager mLocalBroadcastManager;
    private ChargerOrientationHelper mOrientationHelper;

    /**
     * Handler only used to ensure that actions are executed on the main thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEXT_ACTION:
                    // msg.obj carries the ActionDetails that handleNext attached.
                    processNext((ActionDetails) msg.obj, false);
                    break;
                case FINISH_ACTION:
                    processNext((ActionDetails) msg.obj, true);
                    break;
            }
        }
    };

    /** Call this within {@link #onCreate(Bundle)} to initialize different properties. */
    protected void initialize() {
        // Do nothing by default, this exists as a hook to allow additional properties to be
        // initialized prior to callbacks to initialize the controller.
    }

    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs only on non-user builds and only on first creation; it just logs a warning and
        // changes nothing.
        if (!Build.TYPE.equals("user") &&
                savedInstanceState == null &&
                getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
            Log.w("BaseActivity", "All Activities in SetupWizard that extend BaseActivity need " +
                    "to have android:screenOrientation=\"fullSensor\" defined in app manifest. " +
                    "See b/35387923 for details.");
        }

        // Example: a fresh launch gives true. After a rotation that saved false, it stays false,
        // so a repeated nextAction is ignored.
        mActive = savedInstanceState != null ? savedInstanceState.getBoolean("active") : true;

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);

        // With the helper, orientation is left to ChargerOrientationHelper. Otherwise, UNSPECIFIED
        // replaces the manifest's fullSensor.
        if (getResources().getBoolean(R.bool.adjust_orientation_on_charger)) {
            mOrientationHelper = new ChargerOrientationHelper(this);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        setAmbientEnabled();
        initialize();
        // Placed after initialize, so fields set there are visible to generateController, and
        // before doCreate, so doCreate can use getController.
        setController(generateController());
        doCreate(savedInstanceState);

        // A null controller is allowed here; create and the lifecycle forwards below are then
        // skipped.
        if (getController() != null) {
            getController().create(this, getIntent().getExtras(), savedInstanceState);
        }

        // Read after controller.create, so allowsGoingBack called during create still sees the
        // default false field and returns true.
        mCallerForbidGoBack = getIntent().getBooleanExtra("caller_forbid_go_back", false);
        mCreated = true;

        // A null savedInstanceState means a fresh creation rather than a restore.
        if (savedInstanceState == null) {
            // Turn the screen on if this is not a config change.
            WakeUtils.wakePhone(this, "BaseActivity");
        }
    }

    /** Methods that are called after the setup for the base activity is complete. */
    protected abstract void doCreate(Bundle bundle);

    protected abstract ControllerType generateController();

    @Override
    protected final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("active", mActive);
    }

    @Override
    protected void onDestroy() {
        // Subclass cleanup runs before the controller is destroyed.
        if (mCreated) {
            doDestroy();
        }

        if (getController() != null) {
            getController().destroy();
        }

        super.onDestroy();
    }

    protected abstract void doDestroy();

    @Override
    protected void onStart() {
        super.onStart();
        if (getController() != null) {
            getController().start();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (getController() != null) {
            getController().restart();
        }
    }

    @Override
    protected void onStop() {
        // The controller is stopped before the framework's onStop, mirroring onStart, where it
        // starts afterwards.
        if (getController() != null) {
            getController().stop();
        }
        super.onStop();
    }

    @Override
    public void nextAction() {
        // The default details are RESULT_OK with an empty Bundle.
        nextAction(new ActionDetails.Builder().build());
    }

    @Override
    public void nextAction(ActionDetails actionDetails) {
        handleNext(actionDetails, false);
    }

    @Override
    public void finishAction() {
        finishAction(new ActionDetails.Builder().build());
    }

    @Override
    public void finishAction(ActionDetails actionDetails) {
        handleNext(actionDetails, true);
    }

    @Override
    public void onBackPressed() {
        /*
         * Manually pops off the last fragment on the backstack when it is the last fragment on
         * the back stack and going back is supported.
         */
        // Without a controller, going back follows allowsGoingBack.
        boolean backSupported = getController() != null
                ? getController().isBackSupported() : allowsGoingBack();
        if (getFragmentManager().getBackStackEntryCount() == 1 && backSupported) {
            getFragmentManager().popBackStack();
        }

        // Only go back if the controller supports it.
        if (backSupported) {
            // RESULT_CANCELED tells the previous BaseActivity, in its onActivityResult, to set
            // mActive again so the user can move forward from it.
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
    }

    /**
     * Handle the details of the next action on the main thread.
     */
    private void handleNext(ActionDetails actionDetails, boolean finish) {
        // Calls from other threads are queued as messages and processed in order on the main
        // thread. Calls already on the main thread run immediately.
        if (Thread.currentThread() != mHandler.getLooper().getThread()) {
            // wait for the main thread to run the processNext method.
            Message.obtain(mHandler, finish ? FINISH_ACTION : NEXT_ACTION, actionDetails)
                    .sendToTarget();
        } else {
            // Already on the main thread, process the request.
            processNext(actionDetails, finish);
        }
    }

    private void processNext(ActionDetails actionDetails, boolean finish) {
        if (!mActive) {
            // Don't do anything if we've already launched the next page.
            return;
        }
        // Cleared before launching, so a second nextAction or finishAction arriving afterwards
        // returns early.
        mActive = false;
        setResult(actionDetails.getResultCode());
        // The wizard helper builds the follow-on intent from this activity's launching intent, the
        // result code, and the step's extras.
        Intent nextIntent = WizardManagerHelper.getNextIntent(getIntent(),
                actionDetails.getResultCode(),
                new Intent().putExtras(actionDetails.getExtras()));
        // Started for a result so that a cancel from the next step comes back to onActivityResult
        // here.
        startActivityForResult(nextIntent, REQUEST_CODE_NEXT_ACTION);
        if (finish) {
            finish();
        }

    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Long pressing back opens the settings.
            startActivity(new Intent(Settings.ACTION_SETTINGS));
            // Returning true consumes the long press, so the default handling is skipped.
            return true;
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the next step is canceled, for example by back in its onBackPressed, this screen
        // becomes able to advance again.
        if (requestCode == REQUEST_CODE_NEXT_ACTION
                && resultCode == Activity.RESULT_CANCELED) {
            mActive = true;
            return;
        }
        // Any result returned for request code 0 finishes this screen.
        if (requestCode == 0) {
            finish();
        }
    }

    private void setController(ControllerType controller) {
        mController = controller;
    }

    protected ControllerType getController() {
        return mController;
    }

    @Override
    public Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter intentFilter) {
        // Registered on the application context, so the registration is not tied to this activity.
        // It must be undone through unregisterBroadcastReceiver with the same receiver.
        return getApplicationContext().registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterBroadcastReceiver(BroadcastReceiver receiver) {
        getApplicationContext().unregisterReceiver(receiver);
    }

    @Override
    public void registerLocalBroadcastReceiver(BroadcastReceiver receiver,
            IntentFilter intentFilter) {
        // LocalBroadcastManager delivers only in-process broadcasts, such as
        // external_setup_complete.
        mLocalBroadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver) {
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public boolean allowsGoingBack() {
        return !mCallerForbidGoBack;
    }

    @Override
    public boolean isUpgrade() {
        // Delegated to Utils.isPreviouslySetup using this activity's content resolver.
        return Utils.isPreviouslySetup(getContentResolver());
    }
}
