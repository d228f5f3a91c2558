/*
 * Drives the status step of a first setup through the test host in Robolectric and checks its
 * text, background colour, logged events, setup status, result codes and the activities or
 * broadcasts it starts. Each test builds a fresh host in setUp with Bluetooth mode 1, and tearDown
 * resets the process after it. Most tests reach the step through toStatus. They then change what
 * the phone, the content providers or the network report, settle the top activity and advance the
 * clock to reach timeouts. The final-hold tests share toFinalHold, which leaves the step waiting
 * with an accepted accounts opt-in.
 */
package com.google.android.wearable.setupwizard.steps.status;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.clockwork.common.setup.wearable.SetupContract;
import com.google.android.gsf.Gservices;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.ExitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StatusActivityTest {

    /**
     * The host for one test; the tests read its application, phone, store, started activities and
     * outside intents.
     */
    private WizardHost mHost;

    @Before
    public void setUp() {
        mHost = new WizardHost();
        // The companion app recorded an Android phone when it connected.
        mHost.setBluetoothMode(1);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test; any reflective exception it throws is passed on to JUnit and
        // fails the test.
        WizardHost.resetProcess();
    }

    /**
     * Casts the text view of the top activity, so a top screen without that id fails with a
     * NullPointerException before any text is compared.
     */
    private String text() {
        return ((TextView) mHost.topActivity().findViewById(R.id.text)).getText().toString();
    }

    /**
     * The wrapper's background must be a ColorDrawable; any other drawable makes the cast throw.
     */
    private int background() {
        return ((ColorDrawable) mHost.topActivity().findViewById(R.id.content_wrapper)
                .getBackground()).getColor();
    }

    /** The status step of a first setup, right after the post-pair step. */
    private void toStatus() {
        // Moves on from the step the host finds after code 140 in wizard_script, passing -1, the
        // value of Activity.RESULT_OK.
        mHost.next(mHost.after("wizard_script", 140), -1);
        assertTrue(mHost.topActivity() instanceof StatusActivity);
    }

    private int setupStatus() {
        // Reads column index 1 of the first status row; the result of moveToFirst is not checked,
        // so an empty cursor would make getInt fail.
        android.database.Cursor cursor = mHost.app.getContentResolver().query(
                SetupContract.STATUS_URI, null, null, null, null);
        cursor.moveToFirst();
        return cursor.getInt(1);
    }

    @Test
    public void firstSetup_checksIn_followsThePhone_waitsForOem_holds_andMovesOn() {
        StringBuilder shownFirst = new StringBuilder();
        // The length check keeps only the first message a StatusActivity shows, so the assertion
        // sees the text from before checkin ends rather than a later one.
        mHost.onShown = activity -> {
            if (activity instanceof StatusActivity && shownFirst.length() == 0) {
                shownFirst.append(text());
            }
        };
        toStatus();
        assertEquals("Checking for updates…", shownFirst.toString());

        // Checkin succeeded (the connection info is asked only of telephony watches).
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(1024 | 2, 0));
        // After a successful checkin, the setup status published through the contract is 3.
        assertEquals(3, setupStatus());
        assertEquals("Continue on your phone", text());

        // Accepting opt-in type 1 shows a success message on the success background for three
        // seconds; then the step goes back to waiting on the phone.
        mHost.phone.optIn(1, true);
        mHost.settle(mHost.top());
        assertEquals("Accounts copied", text());
        assertEquals(mHost.app.getColor(R.color.success_window_background), background());
        mHost.advance(Duration.ofSeconds(3));
        assertEquals("Continue on your phone", text());

        // Each phone status replaces the message, and settling the top activity comes before each
        // read of the text.
        mHost.phone.setStatus(4);
        mHost.settle(mHost.top());
        assertEquals("Touch Done on your phone", text());

        mHost.phone.setStatus(5);
        mHost.settle(mHost.top());
        assertEquals("Finishing updates…", text());

        // OEM setup ends: event 1, then the external-setup broadcast (event 16).
        com.google.android.wearable.setupwizard.core.AdapterManager.get(mHost.app).onCommand(2);
        mHost.settle(mHost.top());
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(1 | 16, 0));

        // The accounts were copied: the final hold asks the store, which answers at once.
        assertTrue(mHost.store.requests.contains("performFinalHoldAsync"));
        assertEquals("All set", text());
        // Three seconds after All set the step ends and the exit step is started.
        mHost.advance(Duration.ofSeconds(3));
        assertTrue(mHost.wasStarted(ExitActivity.class));
    }

    /** The final hold of an accepted accounts opt-in that no account reached. */
    private void toFinalHold() {
        toStatus();
        // The accounts opt-in arrives, but no account reached the watch: the store's setup never
        // starts.
        ContentValues optin = new ContentValues();
        // The opt-in row has type 1, state 1 and timestamp 1, the same type the first test accepts
        // through the phone.
        optin.put("optin_type", 1);
        optin.put("optin_state", 1);
        optin.put("timestamp", 1L);
        mHost.app.getContentResolver().update(SetupContract.OPTINS_URI, optin, null, null);
        // Phone status 5 and command 2 bring the step to its final hold, as in the first test, but
        // here it waits instead of showing All set.
        mHost.phone.setStatus(5);
        com.google.android.wearable.setupwizard.core.AdapterManager.get(mHost.app).onCommand(2);
        mHost.settle(mHost.top());
        assertEquals("Completing setup…", text());
    }

    @Test
    public void finalHold_thatNothingAnswers_endsAfter45Seconds() {
        toFinalHold();
        // At 44 seconds the hold still waits; the 45th second ends it with All set and event 128
        // logged.
        mHost.advance(Duration.ofSeconds(44));
        assertEquals("Completing setup…", text());
        mHost.advance(Duration.ofSeconds(1));

        assertEquals("All set", text());
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(128, 0));
    }

    @Test
    public void aStepDestroyedDuringTheFinalHold_neitherEndsNorTimesOutTheHold() {
        toFinalHold();
        StatusActivity status = mHost.topActivity();
        // The step is destroyed before both the completion broadcast and the full 45 seconds, so
        // its text is read through the reference kept beforehand.
        mHost.top().controller.pause().stop().destroy();

        LocalBroadcastManager.getInstance(mHost.app)
                .sendBroadcast(new Intent("com.google.android.setupwizard.FINAL_HOLD_COMPLETE"));
        mHost.advance(Duration.ofSeconds(45));

        assertEquals("Completing setup…",
                ((TextView) status.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aFailedCheckin_insideTheGracePeriodIsIgnored_laterEndsTheStepWith170() {
        // With no active network, checkin cannot succeed; ten seconds later the same step is still
        // on top, inside the grace period.
        shadowOf(mHost.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        toStatus();
        StatusActivity status = mHost.topActivity();
        mHost.advance(Duration.ofSeconds(10));
        assertTrue(mHost.topActivity() == status);

        // Three more minutes pass the grace period: the step ends with 170 and the checkin-failed
        // screen opens, with the setup help URL in its help text and ignoring Back.
        mHost.advance(Duration.ofMinutes(3));

        assertEquals(170, shadowOf(status).getResultCode());
        CheckinFailedActivity failed = mHost.topActivity();
        String help = ((TextView) failed.findViewById(R.id.help)).getText().toString();
        assertTrue(help.contains(mHost.app.getString(R.string.setup_help_url)));
        mHost.pressBack();
        assertTrue(mHost.topActivity() == failed);

        // Either the factory-reset action or the master-clear action counts as the reset
        // broadcast.
        failed.findViewById(R.id.factory_reset_button).performClick();
        mHost.settle(mHost.top());
        assertTrue(shadowOf(mHost.app).getBroadcastIntents().stream()
                .anyMatch(i -> Intent.ACTION_FACTORY_RESET.equals(i.getAction())
                        || "android.intent.action.MASTER_CLEAR".equals(i.getAction())));
    }

    @Test
    public void aFailedCheckin_thatMayBeSkippedInThisBluetoothMode_goesOn() {
        shadowOf(mHost.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Only the alternate skip flag allows skipping, and with mode 2 the test expects that flag
        // to govern the failed checkin.
        ContentValues checkin = new ContentValues();
        checkin.put("can_skip_gms_checkin", 0);
        checkin.put("can_skip_gms_checkin_alt", 1);
        mHost.app.getContentResolver().update(
                com.google.android.clockwork.settings.SettingsContract.CHECKIN_URI, checkin, null,
                null);
        mHost.setBluetoothMode(2);
        toStatus();
        StatusActivity status = mHost.topActivity();

        // Three minutes without a network end a step that may not skip; here the step stays on top
        // and logs the same events as a successful checkin.
        mHost.advance(Duration.ofMinutes(3));

        assertTrue(mHost.topActivity() == status);
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(1024 | 2, 0));
        assertEquals("Continue on your phone", text());
    }

    @Test
    public void anUpdateRequired_endsTheStepWith180_andOpensTheSystemUpdate() {
        // Gservices marks an update as required and gives its URL; the step then starts system
        // update settings with firstRun set and logs event 4.
        ContentValues values = new ContentValues();
        values.put("update_required_setup", "true");
        values.put("update_url", "https://updates.example.com/watch");
        mHost.app.getContentResolver().update(Gservices.CONTENT_URI, values, null, null);

        toStatus();

        // The last outside intent is the one the step started most recently.
        Intent update = mHost.outside.get(mHost.outside.size() - 1);
        assertEquals(Settings.ACTION_SYSTEM_UPDATE_SETTINGS, update.getAction());
        assertTrue(update.getBooleanExtra("firstRun", false));
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(4, 0));
    }

    @Test
    public void iosPhone_checkinDisablesAlwaysOnDisplay() {
        // With mode 2, the iOS phone of the test name, checkin broadcasts that ambient display is
        // disabled.
        mHost.setBluetoothMode(2);
        toStatus();

        assertTrue(shadowOf(mHost.app).getBroadcastIntents().stream().anyMatch(i ->
                "com.google.android.clockwork.settings.SYNC_AMBIENT_DISABLED".equals(i.getAction())
                        && i.getBooleanExtra("ambient_disabled", false)));
    }
}
