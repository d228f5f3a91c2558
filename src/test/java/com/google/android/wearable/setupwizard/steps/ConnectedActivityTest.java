package com.google.android.wearable.setupwizard.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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

    private static String lastOutsideAction(WizardHost host) {
        return host.outside.get(host.outside.size() - 1).getAction();
    }

    @Test
    public void connected_refusesBack_andMovesOnAfterTwoSeconds() {
        WizardHost.install("POST_PAIR");
        WizardHost host = new WizardHost();
        host.start(WizardHost.setupIntent());
        Activity connected = host.topActivity();
        assertTrue(connected instanceof ConnectedActivity);

        host.pressBack();
        host.advance(Duration.ofMillis(1900));
        assertSame(connected, host.topActivity());
        assertTrue(host.outside.isEmpty());

        host.advance(Duration.ofMillis(100));
        assertTrue(connected.isFinishing());
        assertEquals("com.google.android.wearable.setupwizard.POST_PAIR", lastOutsideAction(host));
    }

    @Test
    public void resultCode_takesTheScriptsBranchForIt() {
        WizardHost.install("RETAIL");
        WizardHost host = new WizardHost();
        host.start(WizardHost.setupIntent());
        ConnectedActivity connected = host.topActivity();

        connected.finishAction(new ActionDetails.Builder().setResultCode(160).build());
        host.settle(host.top());

        assertEquals("com.google.android.wearable.setupwizard.RETAIL", lastOutsideAction(host));
    }

    @Test
    public void nextAction_startsTheNextStepOnce_untilTheNextStepIsCancelled() {
        ConnectedActivity activity = Robolectric.buildActivity(ConnectedActivity.class,
                new Intent()).setup().get();

        activity.nextAction();
        activity.nextAction();
        assertEquals("com.android.wizard.NEXT",
                shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        shadowOf(activity).callOnActivityResult(10000, Activity.RESULT_CANCELED, null);
        activity.nextAction();
        assertEquals(10000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
