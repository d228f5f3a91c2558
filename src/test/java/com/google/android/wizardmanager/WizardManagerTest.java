/*
 * Tests the script engine on its own by running the setup script and its pairing sub-script from a
 * plain activity and following the intents each call starts. Each started intent carries the
 * wizard stack in its wizardBundle extra. The next call gets that stack and a result code, so the
 * tests chain runScript, onNext and onLoad the way the steps do. Two tests instead start
 * trampoline activities from a NEXT intent, one with only the script URI and one with the bundle.
 * tearDown resets the process after each test.
 */
package com.google.android.wizardmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.wearable.setupwizard.SetupWizardManagerActivity;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;
import com.google.android.wearable.setupwizard.steps.ConnectedActivity;
import com.google.android.wearable.setupwizard.steps.country.CountryActivity;
import com.google.android.wearable.setupwizard.steps.locale.LocaleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WizardManagerTest {

    private static final String PACKAGE = "com.google.android.wearable.setupwizard";
    /**
     * Scripts are android.resource URIs into the app's xml resources; an action's id is its script
     * URI, a hash sign and its name, as in SCRIPT + "#welcome".
     */
    private static final String SCRIPT = "android.resource://" + PACKAGE + "/xml/wizard_script";
    private static final String PAIR_SCRIPT =
            "android.resource://" + PACKAGE + "/xml/wizard_script_pair";

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The engine runs from the wizard's activities. */
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    /**
     * Takes the next activity intent the application started, or null when none is left; each call
     * consumes one.
     */
    private Intent nextStarted() {
        return shadowOf(mApp).getNextStartedActivity();
    }

    /**
     * Reads the stack the engine put in a started intent; an intent without the wizardBundle extra
     * makes this throw a NullPointerException.
     */
    private static WizardStack stackOf(Intent intent) {
        return intent.getBundleExtra("wizardBundle").getParcelable("stack");
    }

    @Test
    public void runScript_startsFirstAvailableStep_skippingUnavailableByCode3() {
        // Disabling both components makes the locale and country actions unavailable to the
        // script.
        for (Class<?> step : new Class<?>[] {LocaleActivity.class, CountryActivity.class}) {
            mApp.getPackageManager().setComponentEnabledSetting(new ComponentName(mApp, step),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        }
        WizardManager.runScript(mActivity, new Intent(), SCRIPT);
        Intent welcome = nextStarted();
        assertEquals(PACKAGE + ".WELCOME", welcome.getAction());
        assertEquals(SCRIPT + "#welcome", stackOf(welcome).peek().getId());
        assertEquals(SCRIPT + "#welcome", welcome.getStringExtra("actionId"));

        // Locale and country are not installed: code 3 leads past them to the pairing sub-script.
        WizardManager.onNext(mActivity, new Intent(), stackOf(welcome), Activity.RESULT_OK);
        Intent load = nextStarted();
        assertEquals("com.android.wizard.LOAD", load.getAction());
        assertEquals(PAIR_SCRIPT, load.getStringExtra("loadScriptUri"));
    }

    @Test
    public void onNext_followsTheBranchOfTheResultCode() {
        WizardManager.runScript(mActivity, new Intent(), SCRIPT);
        WizardStack stack = stackOf(nextStarted());

        // Result 160 follows the welcome action's branch to retail, and retail's OK result leads
        // to exit.
        WizardManager.onNext(mActivity, new Intent(), stack, 160);
        Intent retail = nextStarted();
        assertEquals(PACKAGE + ".RETAIL", retail.getAction());

        WizardManager.onNext(mActivity, new Intent(), stackOf(retail), Activity.RESULT_OK);
        Intent exit = nextStarted();
        assertEquals(PACKAGE + ".EXIT", exit.getAction());

        // The last step has no branch: the script ends and nothing more starts.
        WizardManager.onNext(mActivity, new Intent(), stackOf(exit), Activity.RESULT_OK);
        assertNull(nextStarted());
    }

    @Test
    public void subScript_runsThroughLoad_andHandsItsResultBackToTheParent() {
        WizardStack stack = new WizardStack();
        // The stack is seeded with the action the main script gives after locale for code 1; the
        // test expects that to be the LOAD action whose successor is post_pair.
        stack.push(WizardScript.loadFromUri(mApp, SCRIPT).getNextAction(SCRIPT + "#locale", 1));
        WizardManager.onLoad(mActivity, new Intent(), stack, PAIR_SCRIPT, null);
        Intent pair = nextStarted();
        assertEquals(PAIR_SCRIPT + "#pair", stackOf(pair).peek().getId());

        WizardManager.onNext(mActivity, new Intent(), stackOf(pair), Activity.RESULT_OK);
        Intent connected = nextStarted();
        // The connected step is identified by the activity its intent resolves to, not by its
        // action.
        assertEquals(ConnectedActivity.class.getName(), mApp.getPackageManager()
                .resolveActivity(connected, 0).activityInfo.name);

        // The sub-script ends after connected; its result is the LOAD action's result.
        WizardManager.onNext(mActivity, new Intent(), stackOf(connected), Activity.RESULT_OK);
        Intent postPair = nextStarted();
        assertEquals(PACKAGE + ".POST_PAIR", postPair.getAction());
        assertEquals(SCRIPT + "#post_pair", stackOf(postPair).peek().getId());
        // The finished sub-script leaves the cache; the parent's stays.
        assertNull(WizardManager.getLoadedScript(PAIR_SCRIPT));
        assertEquals(SCRIPT, WizardManager.getLoadedScript(SCRIPT).getFirstAction().getScriptUri());
    }

    @Test
    public void trampoline_readsTheSerializedStack_whenTheBundleIsMissing() {
        WizardManager.runScript(mActivity, new Intent(), SCRIPT);
        Intent welcome = nextStarted();

        // Only the script URI and a result code are passed, with no wizardBundle, yet the
        // trampoline still reaches retail from the stack serialized for that script.
        Intent next = new Intent("com.android.wizard.NEXT")
                .putExtra("scriptUri", welcome.getStringExtra("scriptUri"))
                .putExtra("com.android.setupwizard.ResultCode", 160);
        Robolectric.buildActivity(WizardManagerActivity.class, next).create();

        assertEquals(PACKAGE + ".RETAIL", nextStarted().getAction());
    }

    @Test
    public void trampolineOfTheApp_recordsEachStepReached() {
        WizardManager.runScript(mActivity, new Intent(), SCRIPT);
        Bundle wizardBundle = nextStarted().getBundleExtra("wizardBundle");

        Intent next = new Intent("com.android.wizard.NEXT").putExtra("wizardBundle", wizardBundle)
                .putExtra("com.android.setupwizard.ResultCode", 160);
        // The app's own trampoline moves on like the engine's and also logs each step reached, so
        // retail is the last action logged.
        Robolectric.buildActivity(SetupWizardManagerActivity.class, next).create();

        assertEquals("retail", DefaultLogger.get(mApp).getLastAction());
    }
}
