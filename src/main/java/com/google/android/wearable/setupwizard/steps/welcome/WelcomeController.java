/*
 * Runs the setup wizard's welcome step: a tap or one of several broadcasts moves the wizard on, a
 * two-finger hold drives an accessibility intro, and the watch can power itself off if left idle.
 * The gesture detector and accessibility provider report back through callbacks set in the
 * constructor. Broadcast receivers are registered in create and unregistered in destroy.
 * Auto-shutdown is an exact alarm that exists only while the screen is ambient and the watch is
 * not charging. Leaving ambient mode, plugging in power, advancing the wizard or destroying the
 * controller cancels it.
 */
package com.google.android.wearable.setupwizard.steps.welcome;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.clockwork.settings.utils.BluetoothModeManager;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.core.Logger;
import com.google.android.wearable.setupwizard.views.TapTwoFingerHoldDetector;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.TimeUnit;

/**
 * Controller for the welcome screen.
 */
public class WelcomeController extends BaseActivityController {
    private static final String TAG = "WelcomeController";

    /** Custom action for auto shutdown. */
    @VisibleForTesting
    static final String ACTION_AUTO_SHUTDOWN =
            "com.google.android.clockwork.action.AUTO_SHUTDOWN";

    /**
     * Adds nothing to WearableUi; it gives the welcome step its own UI type for the constructor
     * and the ambient display calls.
     */
    interface Ui extends ActivityController.WearableUi {}

    private final AdapterManager mAdapterManager;
    private final Logger mLogger;
    private final TapTwoFingerHoldDetector mGestureDetector;
    private final AccessibilityProvider mAccessibilityProvider;
    private final Ui mUi;
    private final ContentResolver mContentResolver;
    private final BluetoothModeManager mBluetoothModeManager;
    private final AlarmManager mAlarmManager;
    private final PowerManager mPowerManager;
    /**
     * Fixed at construction from the seconds argument; for example, 90 seconds becomes 90000 ms,
     * the delay between entering ambient mode and the shutdown alarm.
     */
    private final long mMillisToShutDownWhenIdle;

    /**
     * Set true only by enterAmbientMode and false by create and exitAmbientMode; scheduleShutdown
     * requires it to be true.
     */
    private boolean mIsAmbientMode;
    /**
     * Seeded from the battery status in create, then kept current by the power connect and
     * disconnect receiver.
     */
    private boolean mIsCharging;
    /**
     * Non-null only while a shutdown alarm is pending, so scheduleShutdown never sets a second
     * alarm and unscheduleShutdown knows what to cancel.
     */
    private PendingIntent mAutoShutdownPendingIntent;

    /**
     * A two-finger hold starts the accessibility intro and releasing it cancels the intro; a tap
     * cancels the intro and leaves the step.
     */
    private final TapTwoFingerHoldDetector.Callback mGestureCallback =
            new TapTwoFingerHoldDetector.Callback() {

        @Override
        public void onTwoFingerHold(boolean holding) {
            if (holding) {
                Utils.logDebug(TAG, "starting accessibility intro");
                mAccessibilityProvider.startAccessibilityIntro();
            } else {
                Utils.logDebug(TAG, "canceling accessibility intro");
                mAccessibilityProvider.cancel();
            }
        }

        @Override
        public void onTap() {
            Utils.logDebug(TAG, "tap detected. moving to next step.");
            // The intro is cancelled before advancing, so it cannot keep running once the wizard
            // has left this screen.
            mAccessibilityProvider.cancel();
            // Bluetooth mode 2 is ALT mode; a previously set up watch in ALT mode skips account sync.
            if (Utils.isPreviouslySetup(mContentResolver) &&
                    mBluetoothModeManager.getBluetoothMode() == 2) {
                Log.i(TAG, "Detected ALT mode, skipping accounts sync.");
                // This fixed result code replaces the plain advance that every other tap takes.
                ActionDetails actionDetails = new ActionDetails.Builder()
                        .setResultCode(190)
                        .build();
                nextAction(actionDetails);
            } else {
                nextAction(/* actionDetails */ null);
            }
        }
    };

    private final AccessibilityProvider.Callback mAccessibilityCallback = new
           AccessibilityProvider.Callback() {
        @Override
        public void onIntroComplete() {
            Utils.logDebug(TAG, "scheduling accessibility enabling");
            // Runs once the intro finishes and passes the provider a fixed value of 3000.
            mAccessibilityProvider.scheduleAccessibility(3000);
        }
    };

    /**
     * Broadcast receiver for entering test mode.
     */
    private final BroadcastReceiver mTestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The adapter manager gets command 5 before the wizard advances with this receiver's
            // own result code.
            mAdapterManager.onCommand(5);
            ActionDetails actionDetails = new ActionDetails.Builder()
                    .setResultCode(150)
                    .build();
            nextAction(actionDetails);
        }
    };


    /**
     * Broadcast receiver for pairing mode.
     */
    private final BroadcastReceiver mPairReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Like the test and retail receivers, this one leaves the step with a fixed result
            // code, and nextAction also cancels any pending shutdown alarm.
            ActionDetails actionDetails = new ActionDetails.Builder()
                    .setResultCode(130)
                    .build();
            nextAction(actionDetails);
        }
    };

    /**
     * Broadcast receiver for retail mode.
     */
    private final BroadcastReceiver mRetailReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ActionDetails actionDetails = new ActionDetails.Builder()
                    .setResultCode(160)
                    .build();
            nextAction(actionDetails);
        }
    };

    /**
     * Broadcast receiver sent during auto shutdown after the user is idle.
     */
    private final BroadcastReceiver mAutoShutdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logDebug(TAG, "mAutoShutdownReceiver.onReceive " + intent);
            // Only the auto-shutdown action is acted on; any other intent that reaches this
            // receiver is ignored.
            if (intent.getAction().equals(ACTION_AUTO_SHUTDOWN)) {
                 // Hold a wake lock briefly during shutdown to make sure it happens.
                mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WelcomeController")
                        .acquire(5_000);
                 shutdown();
            }
        }
    };

    /**
     * Broadcast receiver for power connection events.
     */
    private final BroadcastReceiver mPowerConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Utils.logDebug(TAG, "mPowerConnectionReceiver.onReceive " + intent);
            String action = intent.getAction();
            // Other actions are ignored. Connected leads to the shutdown alarm being cancelled,
            // and disconnected leads to a new attempt to schedule it.
            if (action.equals(Intent.ACTION_POWER_CONNECTED)) {
                powerConnectionChanged(/* connected= */ true);
            } else if (action.equals(Intent.ACTION_POWER_DISCONNECTED)) {
                powerConnectionChanged(/* connected= */ false);
            }
        }
    };

    /**
     * Setting both callbacks here means taps, holds and intro completion reach this controller
     * even before create. destroy clears only the detector's callback.
     */
    public WelcomeController(Logger logger,
            AdapterManager adapterManager, TapTwoFingerHoldDetector gestureDetector,
            AccessibilityProvider accessibilityProvider, Ui ui, ContentResolver contentResolver,
            BluetoothModeManager bluetoothModeManager, AlarmManager alarmManager,
            PowerManager powerManager, int secondsToShutDownWhenIdle) {
        mLogger = logger;
        mAdapterManager = adapterManager;
        mUi = ui;
        mContentResolver = contentResolver;
        mBluetoothModeManager = bluetoothModeManager;
        mAlarmManager = alarmManager;
        mPowerManager = powerManager;
        mGestureDetector = gestureDetector;
        mGestureDetector.setCallback(mGestureCallback);
        mAccessibilityProvider = accessibilityProvider;
        mAccessibilityProvider.setCallback(mAccessibilityCallback);
        mMillisToShutDownWhenIdle = TimeUnit.SECONDS.toMillis(secondsToShutDownWhenIdle);
    }

    @Override
    public void create(ActivityController.Client client, Bundle sharedState,
            Bundle savedInstanceState) {
        super.create(client, sharedState, savedInstanceState);

        // When the logger matches these events, the step is finished straight away with a fixed
        // result code, yet create still goes on to register all receivers.
        if (mLogger.matchEvents(8, 0)) {
            ActionDetails actionDetails = new ActionDetails.Builder()
                    .setResultCode(140)
                    .build();
            client.finishAction(actionDetails);
        }

        // Each receiver registered here is unregistered in destroy. The power receiver is
        // registered once for each of its two actions.
        mClient.registerBroadcastReceiver(
                mTestReceiver, new IntentFilter("com.google.android.clockwork.action.TEST_MODE"));
        mClient.registerBroadcastReceiver(
                mPairReceiver, new IntentFilter("com.google.android.clockwork.action.START_PAIRING"));
        mClient.registerBroadcastReceiver(
                mRetailReceiver,
                new IntentFilter("com.google.android.clockwork.action.START_RETAIL_MODE"));
        mClient.registerBroadcastReceiver(
                mAutoShutdownReceiver, new IntentFilter(ACTION_AUTO_SHUTDOWN));
        mClient.registerBroadcastReceiver(
                mPowerConnectionReceiver, new IntentFilter(Intent.ACTION_POWER_CONNECTED));
        mClient.registerBroadcastReceiver(
                mPowerConnectionReceiver, new IntentFilter(Intent.ACTION_POWER_DISCONNECTED));

        // Starting outside ambient mode means no shutdown alarm can be set until enterAmbientMode
        // is called.
        mIsAmbientMode = false;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // With no receiver, only the returned intent is used, read once as the current battery
        // status.
        Intent batteryStatus = mClient.registerBroadcastReceiver(null, intentFilter);
        int chargeStatus =
                (batteryStatus == null) ? -1 : batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Both charging and full count as charging. A missing intent yields -1, which counts as
        // not charging.
        mIsCharging = chargeStatus == BatteryManager.BATTERY_STATUS_CHARGING
                      || chargeStatus == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public void destroy() {
        // Unregister event listeners
        mGestureDetector.setCallback(null);
        // The accessibility intro is cancelled before the receivers go, and the pending alarm is
        // cancelled last, so no shutdown fires after the step is torn down.
        mAccessibilityProvider.cancel();
        mClient.unregisterBroadcastReceiver(mPairReceiver);
        mClient.unregisterBroadcastReceiver(mTestReceiver);
        mClient.unregisterBroadcastReceiver(mRetailReceiver);
        mClient.unregisterBroadcastReceiver(mAutoShutdownReceiver);
        mClient.unregisterBroadcastReceiver(mPowerConnectionReceiver);
        unscheduleShutdown();
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }

    /**
     * Switches the UI to ambient before setting the flag, because scheduleShutdown checks the
     * flag; the alarm is set only if the watch is not charging.
     */
    public void enterAmbientMode() {
        mUi.setAmbientDisplayMode();
        mIsAmbientMode = true;
        scheduleShutdown();
    }

    public void exitAmbientMode() {
        mUi.setRegularDisplayMode();
        mIsAmbientMode = false;
        unscheduleShutdown();
    }

    /**
     * A null details object selects the client's default advance. Either way the shutdown alarm is
     * cancelled afterwards, because the watch should not turn off after the user has moved on.
     */
    private void nextAction(ActionDetails actionDetails) {
        if (actionDetails != null) {
            mClient.nextAction(actionDetails);
        } else {
            mClient.nextAction();
        }
        unscheduleShutdown();
    }

    private void scheduleShutdown() {
        // All three conditions must hold. A watch on power, an interactive screen or an alarm
        // already pending leaves things as they are and only logs why.
        if (!mIsCharging && mIsAmbientMode && mAutoShutdownPendingIntent == null) {
            // Schedule an alarm that will shutdown the watch. The alarm will start the
            // AutoShutdownReceiver, which triggers shutdown.
            // We use setExactAndAllowWhileIdle so that the shutdown happens even if the watch
            // falls into an idle state.
            mAutoShutdownPendingIntent = PendingIntent.getBroadcast(
                    (Context) mClient, 0 /* requestCode */, new Intent(ACTION_AUTO_SHUTDOWN), 0);
            // The trigger time counts from boot, sleep included, and the alarm wakes the device;
            // for example, with elapsedRealtime at 500000 ms and a 60000 ms delay, it fires at
            // 560000 ms.
            mAlarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + mMillisToShutDownWhenIdle,
                    mAutoShutdownPendingIntent);
            Utils.logDebug(
                    TAG, String.format("scheduled shutdown after %s milliseconds", mMillisToShutDownWhenIdle));
        } else {
            Utils.logDebug(
                    TAG, String.format("Couldn't schedule shutdown, Charging %s, Ambient %s, Intent %s",
                    mIsCharging, mIsAmbientMode, mAutoShutdownPendingIntent != null));
        }
    }

    private void unscheduleShutdown() {
        // Does nothing when no alarm is pending, so every exit path can call it without checking
        // first.
        if (mAutoShutdownPendingIntent != null) {
            mAlarmManager.cancel(mAutoShutdownPendingIntent);
            mAutoShutdownPendingIntent = null;
            Utils.logDebug(TAG, "unscheduled shutdown");
        }
    }

    private void shutdown() {
        mPowerManager.shutdown(false, "AutoShutdownDueToWelcomeTimeout", false);
    }

    @VisibleForTesting
    void powerConnectionChanged(boolean connected) {
        // Plugging in cancels any alarm. Unplugging while ambient sets a fresh alarm for the full
        // delay from now, and unplugging while interactive only logs.
        mIsCharging = connected;
        if (mIsCharging) {
             unscheduleShutdown();
        } else {
             scheduleShutdown();
        }
    }
}
