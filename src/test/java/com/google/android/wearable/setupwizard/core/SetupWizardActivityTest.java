/*
 * Starts the setup entry activity through WizardHost and checks what it leaves behind. A normal
 * launch must finish itself and leave one step on the stack, and a desk-dock launch must show
 * nothing and log no action. The static script chooser is called directly with chosen flag
 * combinations. Each test ends by resetting process-wide state so that one test's launch cannot
 * reach the next.
 */
package com.google.android.wearable.setupwizard.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.steps.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardActivityTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Runs after every test, so stacks, logger state and settings from one launch are cleared
        // before the next.
        WizardHost.resetProcess();
    }

    @Test
    public void start_runsTheScript_andStartsItsFirstAvailableStep() {
        WizardHost host = new WizardHost();
        host.start(WizardHost.setupIntent());

        // SetupWizardActivity finished; the first step of the default script shows.
        assertEquals(1, host.stack.size());
        assertTrue(host.topActivity() instanceof WelcomeActivity);
    }

    @Test
    public void deskDockLaunch_startsNothing() {
        WizardHost host = new WizardHost();
        host.start(WizardHost.setupIntent().addCategory(Intent.CATEGORY_DESK_DOCK));

        assertNull(host.top());
        // A null last action shows that the dock launch recorded nothing as well as starting
        // nothing.
        assertNull(DefaultLogger.get(host.app).getLastAction());
    }

    /**
     * Traced rows: with only local edition set the local-edition script is used, and with every
     * flag set the emulator script wins.
     */
    @Test
    public void scriptChoice_followsThePriorityOfTheConditions() {
        // Arguments: emulator, local edition, upgrade, reset (leswitch started).
        assertEquals(R.string.wizard_script_uri,
                SetupWizardActivity.getScriptUriResource(false, false, false, false));
        assertEquals(R.string.wizard_script_local_edition_uri,
                SetupWizardActivity.getScriptUriResource(false, true, false, false));
        // With local edition and reset both set, the reset script is chosen over the local-edition
        // one.
        assertEquals(R.string.wizard_script_reset_uri,
                SetupWizardActivity.getScriptUriResource(false, true, false, true));
        // Upgrade together with reset yields the upgrade script, and adding local edition at the
        // next check gives the combined upgrade local-edition script.
        assertEquals(R.string.wizard_script_upgrade_uri,
                SetupWizardActivity.getScriptUriResource(false, false, true, true));
        assertEquals(R.string.wizard_script_upgrade_local_edition_uri,
                SetupWizardActivity.getScriptUriResource(false, true, true, true));
        assertEquals(R.string.wizard_script_emulator_uri,
                SetupWizardActivity.getScriptUriResource(true, true, true, true));
    }
}
