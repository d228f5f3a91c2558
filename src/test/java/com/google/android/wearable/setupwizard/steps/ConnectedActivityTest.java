/*
 * Covers the step shown after pairing, which WizardHost.pairingDone puts on top of its stack. The
 * host's fake clock, back presses and settle drive the step to its end: it must ignore back,
 * finish after two seconds and run the post-pair step, and a result code must take the script's
 * branch for it. The last test builds the activity alone to check that nextAction starts the next
 * step only once until that step comes back cancelled.
 */
package com.google.android.wearable.setupwizard.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.google.android.clockwork.settings.DefaultSettingsContentResolver;
import com.google.android.clockwork.settings.utils.RetailModeUtil;

import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.ActionDetails;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConnectedActivityTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    @Test
    public void connected_refusesBack_andMovesOnAfterTwoSeconds() {
        WizardHost host = new WizardHost();
        host.pairingDone();
        Activity connected = host.topActivity();
        assertTrue(connected instanceof ConnectedActivity);

        host.pressBack();
        // 1900 ms is 100 ms short of the two-second delay, so the step must still be on top
        // despite the back press.
        host.advance(Duration.ofMillis(1900));
        assertSame(connected, host.topActivity());

        // The extra 100 ms brings the total to 2000 ms, when the step finishes.
        host.advance(Duration.ofMillis(100));
        assertTrue(connected.isFinishing());
        // The post-pair step ran: it marks the watch paired.
        assertEquals(1, Settings.Secure.getInt(host.app.getContentResolver(), "device_paired", 0));
    }

    @Test
    public void resultCode_takesTheScriptsBranchForIt() {
        WizardHost host = new WizardHost();
        host.pairingDone();
        ConnectedActivity connected = host.topActivity();

        // The result code is passed to the script, and settling the new top step lets the chosen
        // branch run; retail mode then being on shows that branch was taken.
        connected.finishAction(new ActionDetails.Builder().setResultCode(160).build());
        host.settle(host.top());

        assertTrue(RetailModeUtil.isInRetailMode(
                new DefaultSettingsContentResolver(host.app.getContentResolver())));
    }

    @Test
    public void nextAction_startsTheNextStepOnce_untilTheNextStepIsCancelled() {
        ConnectedActivity activity = Robolectric.buildActivity(ConnectedActivity.class,
                new Intent()).setup().get();

        activity.nextAction();
        // The second call starts nothing: one intent is queued and the next lookup is null.
        activity.nextAction();
        assertEquals("com.android.wizard.NEXT",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        // A cancelled result with the same request code 10000 that the started intent used lets
        // the next nextAction start the step again.
        shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
        activity.nextAction();
        assertEquals(10000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
