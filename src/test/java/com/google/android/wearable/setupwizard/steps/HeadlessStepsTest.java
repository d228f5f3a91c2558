/*
 * Robolectric tests for setup steps that run without a screen of their own: after pairing, the
 * wizard asks the OEM for setup data and marks the device paired. It skips that request when OEM
 * setup is already done or current, enters retail mode after disabling another app's desk-dock
 * activity, and flags the request as an upgrade when the device was set up before. Each test
 * drives the wizard through the `mHost` field and reads the results back from settings, the logger
 * and the services the host recorded. `WizardHost.resetProcess` runs after every test.
 */
package com.google.android.wearable.setupwizard.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.settings.utils.RetailModeUtil;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HeadlessStepsTest {

    /**
     * JUnit creates a new test instance for each test method, so every test gets a fresh host.
     */
    private final WizardHost mHost = new WizardHost();

    @After
    public void tearDown() throws ReflectiveOperationException {
        // `WizardHost` also holds static state, such as the flag `setPreviouslySetUp` sets. It is
        // reset here so one test's state does not change where another test's wizard starts.
        WizardHost.resetProcess();
    }

    /**
     * Keeps only the recorded service starts whose action is the OEM data request, in the order
     * `mHost.services` holds them. Tests can therefore read `get(0)` as the first request, and an
     * empty list means none was sent.
     */
    private List<Intent> oemRequests() {
        List<Intent> requests = new ArrayList<>();
        for (Intent service : mHost.services) {
            if ("com.google.android.clockwork.setup.action.GATHER_OEM_DATA".equals(
                    service.getAction())) {
                requests.add(service);
            }
        }
        return requests;
    }

    /**
     * An unset key reads as the default 0, so asserting 1 shows the step actually wrote the value.
     */
    private int secure(String name) {
        return Settings.Secure.getInt(mHost.app.getContentResolver(), name, 0);
    }

    @Test
    public void postPair_asksForOemSetup_marksThePairing_andLogsOemDone() {
        mHost.pairingDone();
        // The OEM request and the pairing mark are checked only after two seconds of simulated
        // time have run.
        mHost.advance(Duration.ofSeconds(2));

        assertEquals(1, oemRequests().size());
        assertEquals(1, secure("device_paired"));
        // `8 | 1` is 9: bit 1 is the event the next test logs with `logEvent(1)`, and bit 8 is the
        // one `PairActivityTest` checks after bonding. Both must be set.
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(8 | 1, 0));
    }

    @Test
    public void postPair_afterOemSetupWasDone_doesNotAskAgain() {
        // The event is logged before the wizard moves on, so the post-pair step already sees it.
        DefaultLogger.get(mHost.app).logEvent(1);
        mHost.next(mHost.firstAction("wizard_script"), 140);

        assertEquals(1, secure("device_paired"));
        assertTrue(oemRequests().isEmpty());
    }

    @Test
    public void oemAdapter_completesAtOnce_whenOemSetupIsAlreadyCurrent() {
        ContentValues values = new ContentValues();
        values.put("oem_setup_current", 1);
        // Writing `oem_setup_current` = 1 into the OEM settings table is the only setup here; it
        // alone must make the adapter finish without sending a request.
        mHost.app.getContentResolver().update(SettingsContract.OEM_URI, values, null, null);

        mHost.next(mHost.firstAction("wizard_script"), 140);

        assertTrue(DefaultLogger.get(mHost.app).matchEvents(1, 0));
        assertTrue(oemRequests().isEmpty());
    }

    @Test
    public void retail_disablesAnotherAppsDeskDock_andEntersRetailMode() {
        ShadowPackageManager pm = shadowOf(mHost.app.getPackageManager());
        ComponentName dock = new ComponentName("com.example.dock", "com.example.dock.Dock");
        // The dock activity belongs to another package, so the retail step has to find it through
        // the package manager rather than by its own name.
        pm.addActivityIfNotPresent(dock);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_DESK_DOCK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With `CATEGORY_DEFAULT` and priority 100, this filter matches a MAIN intent with
        // `CATEGORY_DESK_DOCK`.
        filter.setPriority(100);
        pm.addIntentFilterForActivity(dock, filter);

        // 160 is the result `PairActivity` sets when retail mode is confirmed (see
        // `PairActivityTest`).
        mHost.next(mHost.firstAction("wizard_script"), 160);

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                mHost.app.getPackageManager().getComponentEnabledSetting(dock));
        assertTrue(RetailModeUtil.isInRetailMode(
                new DefaultSettingsContentResolver(mHost.app.getContentResolver())));
    }

    @Test
    public void upgrade_asksForOemSetupAsAnUpgrade_andMarksThePairing() {
        // This is static and must be set before `start`, so the setup intent takes the upgrade
        // path.
        WizardHost.setPreviouslySetUp();
        mHost.start(WizardHost.setupIntent());

        // `get(0)` throws when no request was recorded, so this line also proves one was sent.
        assertTrue(oemRequests().get(0).getBooleanExtra("extra_is_upgrade_flow", false));
        assertEquals(1, secure("device_paired"));
        assertEquals("welcome", DefaultLogger.get(mHost.app).getLastAction());
    }
}
