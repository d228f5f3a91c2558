/*
 * Robolectric tests for the account-copy screen of an upgrade: a phone that accepts the copy moves
 * the wizard to the status screen with `upgrade_accounts` set. A phone that refuses shows a
 * tappable error and allows a retry, and Skip moves on without asking the phone at all.
 * `phoneAnswers` replaces the static phone relay with a stub that records each request into
 * `mRequests` and returns a fixed answer.
 */
package com.google.android.wearable.setupwizard.steps.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.android.clockwork.home.CompanionRelayService;
import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.steps.status.StatusActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountsActivityTest {

    /**
     * Each test instance has its own list, so it starts empty. Entries read like `/setup/rpc
     * command=1`.
     */
    private final List<String> mRequests = new ArrayList<>();
    private WizardHost mHost;

    @Before
    public void setUp() {
        // This must come before the host is built and started, so that `moveOn` reaches the
        // accounts screen used by every test here.
        WizardHost.setPreviouslySetUp();
        mHost = new WizardHost();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    private void phoneAnswers(int result) {
        // `sPhone` is a static field, so the stub stays installed for whatever sends phone
        // requests during the test.
        CompanionRelayService.sPhone = (path, data) -> {
            mRequests.add(path + " command=" + data.getInt("command"));
            return result;
        };
    }

    @Test
    public void copy_withAPhoneThatAccepts_movesOnWithUpgradeAccounts() {
        phoneAnswers(1);
        mHost.start(WizardHost.setupIntent());
        mHost.moveOn();
        assertTrue(mHost.topActivity() instanceof AccountsActivity);

        mHost.click("Copy accounts");
        mHost.settle(mHost.top());

        assertEquals(List.of("/setup/rpc command=1"), mRequests);
        assertTrue(mHost.topActivity() instanceof StatusActivity);
        assertTrue(mHost.topActivity().getIntent().getBooleanExtra("upgrade_accounts", false));
    }

    @Test
    public void copy_withAPhoneThatRefuses_showsTheErrorAndLetsTheUserTryAgain() {
        phoneAnswers(0);
        mHost.start(WizardHost.setupIntent());
        mHost.moveOn();
        AccountsActivity accounts = mHost.topActivity();

        View copy = mHost.clickable("Copy accounts");
        // Clicking twice before anything settles must still send only one request, as the size
        // check below shows.
        copy.performClick();
        copy.performClick();
        mHost.settle(mHost.top());
        assertEquals(1, mRequests.size());
        // After a refusal the accounts screen stays open, so the user can retry.
        assertFalse(accounts.isFinishing());

        mHost.click("Couldn't reach your phone. Try again.");
        // Two seconds pass after tapping the error before Copy is tapped again; the second attempt
        // then adds exactly one more request.
        mHost.advance(Duration.ofSeconds(2));
        mHost.click("Copy accounts");
        mHost.settle(mHost.top());
        assertEquals(2, mRequests.size());
        assertTrue(mHost.topActivity() instanceof AccountsActivity);
    }

    @Test
    public void skip_movesOn() {
        mHost.start(WizardHost.setupIntent());
        mHost.moveOn();

        mHost.click("Skip");
        mHost.settle(mHost.top());

        assertTrue(mRequests.isEmpty());
        // Takes the first `StatusActivity` among all started activities, whatever is on top now;
        // `get()` throws if none was started.
        StatusActivity status = (StatusActivity) mHost.started.stream()
                .filter(StatusActivity.class::isInstance).findFirst().get();
        assertFalse(status.getIntent().hasExtra("upgrade_accounts"));
    }
}
