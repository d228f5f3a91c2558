/*
 * Robolectric tests for how a setup session begins and ends. Leaving the wizard marks setup done
 * and provisioned, disables the wizard's home activity and records a status, after which a fresh
 * start goes to the upgrade screen. Starting a session writes checkin settings, vibration and
 * volume levels, sends a settings broadcast and enables a setup receiver. A system-update request
 * waits for a network before opening the update screen, and on an emulator the status screen shows
 * until OEM setup is done. A new `WizardHost` is built before each test, and process state is
 * reset after it.
 */
package com.google.android.wearable.setupwizard.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.google.android.clockwork.common.setup.wearable.SetupContract;
import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.status.EmulatorStatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SetupEndTest {

    private WizardHost mHost;

    @Before
    public void setUp() {
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    @Test
    public void exit_marksSetupDone_andTheNextStartTakesTheUpgradeScript() {
        mHost.start(WizardHost.setupIntent());
        // 150 is the result `PairActivity` sets when setup is skipped through the dismiss pattern
        // (see `PairActivityTest`).
        mHost.next(mHost.firstAction("wizard_script"), 150);

        assertTrue(mHost.wasStarted(ExitActivity.class));
        assertTrue(Utils.isPreviouslySetup(mHost.app.getContentResolver()));
        assertEquals(1, Settings.Global.getInt(mHost.app.getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mHost.app.getPackageManager().getComponentEnabledSetting(new ComponentName(
                        mHost.app, WizardHost.PACKAGE + ".SetupWizardHomeActivity")));
        // The status table is read from its first row, and column 1 must hold 5 once the wizard
        // has exited.
        Cursor status = mHost.app.getContentResolver().query(SetupContract.STATUS_URI,
                null, null, null, null);
        status.moveToFirst();
        assertEquals(5, status.getInt(1));

        // The wizard is started again directly. Because the previous session ended, this start
        // must lead to the upgrade activity rather than the normal script.
        mHost.start(new android.content.Intent(mHost.app,
                com.google.android.wearable.setupwizard.core.SetupWizardActivity.class));
        assertTrue(mHost.wasStarted(UpgradeActivity.class));
    }

    @Test
    public void aNewSession_preparesTheDevice() {
        mHost.start(WizardHost.setupIntent());

        DefaultSettingsContentResolver settings =
                new DefaultSettingsContentResolver(mHost.app.getContentResolver());
        // The default is -1, so a missing key fails the assertion instead of matching a stored 0.
        assertEquals(6, settings.getIntValueForKey(SettingsContract.CHECKIN_URI,
                "gms_checkin_timeout_min", -1));
        assertEquals(0, settings.getIntValueForKey(SettingsContract.CHECKIN_URI,
                "can_skip_gms_checkin", -1));
        assertEquals(1, Settings.System.getInt(mHost.app.getContentResolver(),
                Settings.System.VIBRATE_WHEN_RINGING, 0));
        AudioManager audio = mHost.app.getSystemService(AudioManager.class);
        // The expected music volume is three quarters of the maximum, truncated by the int cast.
        // For example, a maximum of 15 gives 11.25, which is stored as 11.
        assertEquals((int) (audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * .75f),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertTrue(shadowOf(mHost.app).getBroadcastIntents().stream().anyMatch(i ->
                "com.google.android.apps.wearable.settings.SET_LGAAYL".equals(i.getAction())));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                mHost.app.getPackageManager().getComponentEnabledSetting(new ComponentName(
                        mHost.app, WizardHost.PACKAGE
                                + ".services.PlaySetupManagerService$SetupReceiver")));
    }

    @Test
    public void systemUpdate_withAnIosPhone_waitsForWifi() {
        // Under this Bluetooth mode, command 13 must not open any activity by itself; the step
        // waits for a network first.
        mHost.setBluetoothMode(2);
        AdapterManager.get(mHost.app).onCommand(13);

        assertEquals(null, shadowOf(mHost.app).getNextStartedActivity());
        ConnectivityManager connectivity = mHost.app.getSystemService(ConnectivityManager.class);
        // The callbacks are copied first because the request unregisters itself once it is served;
        // the list is empty afterwards. Iterating the live collection while that happens could
        // fail.
        for (ConnectivityManager.NetworkCallback callback :
                new ArrayList<>(shadowOf(connectivity).getNetworkCallbacks())) {
            // The network argument is null, so the step can only react to the callback firing, not
            // to which network became available.
            callback.onAvailable(null);
        }
        assertEquals(Settings.ACTION_SYSTEM_UPDATE_SETTINGS,
                shadowOf(mHost.app).getNextStartedActivity().getAction());
        // The request served: a later Wi-Fi connection opens nothing more.
        assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void emulator_showsItsStatusUntilOemSetupIsDone() {
        // The system property is overridden before the session starts, so the emulator path is
        // chosen from the beginning.
        ShadowSystemProperties.override("ro.kernel.qemu", "1");
        mHost.start(WizardHost.setupIntent());
        mHost.moveOn();

        assertTrue(mHost.wasStarted(EmulatorStatusActivity.class));
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(1, 0));
        // The status screen, the OEM-done event and the exit activity are all expected from this
        // one `moveOn`.
        assertTrue(mHost.wasStarted(ExitActivity.class));
    }
}
