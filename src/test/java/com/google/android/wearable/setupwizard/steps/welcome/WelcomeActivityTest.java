/*
 * Runs the welcome step, the first screen of the setup intent, in Robolectric and checks how it
 * reacts to touches, broadcasts, a paired watch, the two-finger accessibility gesture and ambient
 * mode. Touches go through dispatchTouchEvent with events built by the host. The host's clock is
 * moved to reach timed behaviour such as the title cycle, the three-second hold and the ambient
 * alarm. Most tests start the step through startWelcome. tearDown resets the process, the
 * text-to-speech shadow and real draw traversals, so one test's settings do not reach the next.
 */
package com.google.android.wearable.setupwizard.steps.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.IPowerManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.accessibility.AccessibilityManager;

import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.PostPairActivity;
import com.google.android.wearable.setupwizard.steps.RetailActivity;
import com.google.android.wearable.setupwizard.steps.accounts.AccountsActivity;
import com.google.android.wearable.setupwizard.steps.locale.LocaleActivity;
import com.google.android.wearable.setupwizard.steps.status.StatusActivity;
import com.google.android.wearable.setupwizard.steps.pair.PairActivity;
import com.google.android.wearable.setupwizard.views.LocalizedWelcomeMessageTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WelcomeActivityTest {

    private WizardHost mHost;
    /**
     * The step started by startWelcome; a test that starts the wizard directly leaves it null.
     */
    private WelcomeActivity mWelcome;

    @Before
    public void setUp() {
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
        ShadowTextToSpeech.reset();
        // Only the title test turns real draw traversals on; switching them off here keeps later
        // tests from drawing every frame.
        ShadowView.setUseRealDrawTraversals(false);
    }

    private void startWelcome() {
        // Starts the wizard from its setup intent and keeps the top activity; the generic cast
        // throws if that is not the welcome step.
        mHost.start(WizardHost.setupIntent());
        mWelcome = mHost.topActivity();
    }

    /**
     * A pointer-down for pointer index 1: the index is shifted into the action's pointer-index
     * bits, so 5 | (1 << 8) gives 261, a second finger joining the first.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP
            | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    private void tap() {
        // A down and an up of the same single pointer make a tap; settling afterwards lets any
        // step change it triggers finish.
        mWelcome.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_DOWN, 1));
        mWelcome.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_UP, 1));
        mHost.settle(mHost.top());
    }

    /**
     * Puts one finger down, then a second, and keeps both down while the clock moves; nothing is
     * lifted until liftTwoFingers.
     */
    private void holdTwoFingers(Duration duration) {
        mWelcome.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_DOWN, 1));
        mWelcome.dispatchTouchEvent(WizardHost.touch(SECOND_DOWN, 2));
        mHost.advance(duration);
    }

    private void liftTwoFingers() {
        // Lifts the second pointer before the first, the reverse of the order they went down.
        mWelcome.dispatchTouchEvent(WizardHost.touch(SECOND_UP, 2));
        mWelcome.dispatchTouchEvent(WizardHost.touch(MotionEvent.ACTION_UP, 1));
        mHost.settle(mHost.top());
    }

    @Test
    public void title_showsTheWatchLanguageFirst_thenCyclesThroughTheOthers() {
        // The screen draws every frame, as on the watch; the drawing runs the title's animation.
        ShadowView.setUseRealDrawTraversals(true);
        startWelcome();
        LocalizedWelcomeMessageTextView title = mWelcome.findViewById(R.id.welcome_title);

        // The titles held long enough to be read, frame by frame.
        List<String> shown = new ArrayList<>();
        String text = "";
        long since = SystemClock.uptimeMillis();
        // Samples the title every 20 ms for at most 500 frames, ten seconds in all, and stops once
        // three titles are recorded.
        for (int i = 0; i < 500 && shown.size() < 3; i++) {
            mHost.advance(Duration.ofMillis(20));
            String now = title.getText().toString();
            if (!now.equals(text)) {
                // A text is recorded only when it changes after showing for at least a second, so
                // short texts during a transition are skipped; the initial empty text is never
                // recorded.
                if (!text.isEmpty() && SystemClock.uptimeMillis() - since >= 1000) {
                    shown.add(text);
                }
                text = now;
                since = SystemClock.uptimeMillis();
            }
        }
        // The watch language comes first, then the others in the order the view cycles them.
        assertEquals("Welcome", shown.get(0));
        assertEquals("Karibu", shown.get(1));
        assertEquals("Selamat datang", shown.get(2));
    }

    @Test
    public void tap_movesToTheNextStep_andBackDoesNothing() {
        startWelcome();
        // Back does nothing on this step: the same activity stays on top.
        mHost.pressBack();
        assertSame(mWelcome, mHost.topActivity());

        tap();

        assertTrue(mHost.topActivity() instanceof LocaleActivity);
    }

    @Test
    public void tap_onAWatchSetUpBeforeWithAnIosPhone_skipsTheAccountsWith190() {
        // A watch set up before and paired in mode 2 skips the accounts: the step ends with 190
        // and status starts, but the accounts step never does.
        WizardHost.setPreviouslySetUp();
        mHost.setBluetoothMode(2);
        startWelcome();

        tap();

        assertEquals(190, shadowOf(mWelcome).getResultCode());
        assertTrue(mHost.wasStarted(StatusActivity.class));
        assertTrue(!mHost.wasStarted(AccountsActivity.class));
    }

    @Test
    public void testMode_resetsTheBluetoothMode_andMovesOnWith150() {
        startWelcome();

        // The test-mode broadcast sets the Bluetooth mode back to 1, ends the step with 150 and
        // logs exit as the last action.
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.action.TEST_MODE"));
        mHost.settle(mHost.top());

        assertEquals(150, shadowOf(mWelcome).getResultCode());
        assertEquals("exit", DefaultLogger.get(mHost.app).getLastAction());
        assertEquals(1, DefaultBluetoothModeManager.INSTANCE.get(mHost.app).getBluetoothMode());
        // Active again only when the next step is cancelled: later broadcasts change nothing.
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.action.START_PAIRING"));
        mHost.settle(mHost.top());
        assertEquals(150, shadowOf(mWelcome).getResultCode());
        assertEquals("exit", DefaultLogger.get(mHost.app).getLastAction());
    }

    @Test
    public void startPairing_movesOnWith130() {
        startWelcome();
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.action.START_PAIRING"));
        mHost.settle(mHost.top());
        assertEquals(130, shadowOf(mWelcome).getResultCode());
        assertTrue(mHost.topActivity() instanceof PairActivity);
    }

    @Test
    public void startRetailMode_movesOnWith160() {
        startWelcome();
        mHost.app.sendBroadcast(new Intent("com.google.android.clockwork.action.START_RETAIL_MODE"));
        mHost.settle(mHost.top());
        assertEquals(160, shadowOf(mWelcome).getResultCode());
        assertTrue(mHost.wasStarted(RetailActivity.class));
    }

    @Test
    public void aPairedWatch_movesOnWith140AtOnce() {
        // Event 8 is logged before the start, so the welcome step finishes with 140 as soon as it
        // is created; the test expects it at index 1 of the started list.
        DefaultLogger.get(mHost.app).logEvent(8);
        mHost.start(WizardHost.setupIntent());
        assertEquals(140, shadowOf(mHost.started.get(1)).getResultCode());
        assertTrue(mHost.started.get(1) instanceof WelcomeActivity);
        assertTrue(mHost.wasStarted(PostPairActivity.class));
    }

    @Test
    public void twoFingerHold_startsTheSpokenIntro_andTheScreenReaderFollows() {
        // The spoken-feedback service gets its resolve info by reflection; its package and class
        // name form the component later written to the enabled services setting.
        AccessibilityServiceInfo reader = new AccessibilityServiceInfo();
        reader.feedbackType = AccessibilityServiceInfo.FEEDBACK_SPOKEN;
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.serviceInfo = new ServiceInfo();
        resolveInfo.serviceInfo.packageName = "com.example.reader";
        resolveInfo.serviceInfo.name = "com.example.reader.ReaderService";
        ReflectionHelpers.setField(reader, "mResolveInfo", resolveInfo);
        shadowOf(mHost.app.getSystemService(AccessibilityManager.class))
                .setInstalledAccessibilityServiceList(List.of(reader));
        startWelcome();

        // The hold must last three seconds: at 2900 ms no speech engine exists, and at 3000 ms one
        // has been created.
        holdTwoFingers(Duration.ofMillis(2900));
        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        mHost.advance(Duration.ofMillis(100));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is called by hand with SUCCESS; the intro is spoken only after that.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        mHost.settle(mHost.top());
        assertEquals(mHost.app.getString(R.string.welcome_accessibility_intro),
                shadowOf(tts).getLastSpokenText());

        // Finishing the intro utterance starts a second three-second wait: accessibility is still
        // off at 2900 ms and on at 3000 ms, with the installed reader enabled.
        shadowOf(tts).getUtteranceProgressListener().onDone("accessibility_intro");
        mHost.advance(Duration.ofMillis(2900));
        assertEquals(0, Settings.Secure.getInt(mHost.app.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0));
        mHost.advance(Duration.ofMillis(100));
        assertEquals(1, Settings.Secure.getInt(mHost.app.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0));
        assertEquals("com.example.reader/com.example.reader.ReaderService",
                Settings.Secure.getString(mHost.app.getContentResolver(),
                        Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES));
    }

    @Test
    public void liftingTheFingers_cancelsTheIntro() {
        startWelcome();
        // A full three-second hold creates the speech engine; lifting the fingers afterwards shuts
        // it down and leaves the step on top.
        holdTwoFingers(Duration.ofSeconds(3));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();

        liftTwoFingers();

        assertTrue(shadowOf(tts).isShutdown());
        assertSame(mWelcome, mHost.topActivity());
    }

    @Test
    public void gestures_aTapWithASecondFingerIsNoTap_andAShortHoldIsNoHold() {
        startWelcome();
        // Two seconds falls short of the hold, and a second finger keeps the touch from counting
        // as a tap: no engine, no step change and no outside intent.
        holdTwoFingers(Duration.ofMillis(2000));
        liftTwoFingers();
        mHost.advance(Duration.ofSeconds(2));

        assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertSame(mWelcome, mHost.topActivity());
        assertTrue(mHost.outside.isEmpty());
    }

    @Test
    public void ambientOffTheCharger_shutsTheWatchDownWhenIdle() {
        List<String> power = new ArrayList<>();
        PowerManager powerManager = mHost.app.getSystemService(PowerManager.class);
        // The power manager's service is replaced by a proxy that records each method name and
        // returns null, so a shutdown call is recorded and nothing else happens.
        ReflectionHelpers.setField(powerManager, "mService", Proxy.newProxyInstance(
                IPowerManager.class.getClassLoader(), new Class<?>[] {IPowerManager.class},
                (proxy, method, args) -> {
                    power.add(method.getName());
                    return null;
                }));
        startWelcome();
        ShadowAlarmManager alarms = shadowOf(mHost.app.getSystemService(AlarmManager.class));

        // Entering ambient off the charger schedules one alarm 900,000 ms, fifteen minutes, from
        // now.
        mWelcome.onEnterAmbient(null);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(SystemClock.elapsedRealtime() + 900_000,
                alarms.peekNextScheduledAlarm().triggerAtTime);

        // Connecting power cancels the alarm; disconnecting schedules it again, and firing that
        // alarm calls shutdown.
        mHost.app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        mHost.settle(mHost.top());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        mHost.app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        mHost.settle(mHost.top());
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        mHost.settle(mHost.top());
        assertTrue(power.contains("shutdown"));
    }

    @Test
    public void ambientOnTheCharger_setsNoAlarm() {
        // The sticky battery broadcast reports charging before the step starts, so entering
        // ambient schedules no alarm.
        mHost.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_STATUS,
                        android.os.BatteryManager.BATTERY_STATUS_CHARGING));
        startWelcome();

        mWelcome.onEnterAmbient(null);

        assertTrue(shadowOf(mHost.app.getSystemService(AlarmManager.class))
                .getScheduledAlarms().isEmpty());
    }
}
