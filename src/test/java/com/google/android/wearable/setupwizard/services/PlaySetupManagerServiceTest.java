/*
 * Tests the service that forwards setup requests to the store over a bound connection. The service
 * is created and given start commands directly while the main looper is held, and the fake store
 * in WizardHost records each call by name. Requests made before the connection arrives must wait
 * and then go out in arrival order once the looper runs. Losing the connection must log the
 * hold-release event.
 */
package com.google.android.wearable.setupwizard.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Looper;

import com.google.android.wearable.setupwizard.WizardHost;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlaySetupManagerServiceTest {

    /**
     * One host per test instance supplies the application, the fake store and the logger that the
     * assertions read.
     */
    private final WizardHost mHost = new WizardHost();

    @After
    public void tearDown() throws ReflectiveOperationException {
        WizardHost.resetProcess();
    }

    /** Creates the service and hands it the requests, before the main thread runs again. */
    private PlaySetupManagerService startedWith(String... actions) {
        PlaySetupManagerService service =
                Robolectric.buildService(PlaySetupManagerService.class).get();
        service.onCreate();
        for (String action : actions) {
            service.onStartCommand(new Intent(action), 0, 1);
        }
        return service;
    }

    @Test
    public void requestsWait_untilTheStoreIsBound_thenGoInOrder() {
        // The connection to the store comes later, from the main thread, as on a device.
        shadowOf(mHost.app).setBindServiceCallsOnServiceConnectedDirectly(false);
        AccountManager.get(mHost.app).addAccountExplicitly(
                new Account("user@example.com", "com.google"), null, null);
        // Both requests come before the connection to the store arrives.
        startedWith(AccountManager.LOGIN_ACCOUNTS_CHANGED_ACTION,
                "com.google.android.setupwizard.START_FINAL_HOLD");
        // Nothing reaches the store while the connection is still pending.
        assertTrue(mHost.store.requests.isEmpty());

        // Idling the main looper delivers the connection, which releases the waiting requests.
        shadowOf(Looper.getMainLooper()).idle();

        // The two requests produce three store calls, and both calls from the account-change
        // request come before performFinalHoldAsync.
        assertEquals(List.of("startVpa", "startDownloads", "performFinalHoldAsync"),
                mHost.store.requests);
        // The combined mask includes 128, the one event that the disconnect test expects on its
        // own.
        assertTrue(DefaultLogger.get(mHost.app).matchEvents(32 | 64 | 128, 0));
    }

    @Test
    public void losingTheStore_releasesTheHold() {
        // No requests are given; the service only needs to bind so that there is a connection to
        // drop.
        startedWith();
        shadowOf(Looper.getMainLooper()).idle();

        // Every bound connection is told the store is gone, whichever component it was bound to.
        for (ServiceConnection connection : shadowOf(mHost.app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName("com.android.vending", "setup"));
        }

        assertTrue(DefaultLogger.get(mHost.app).matchEvents(128, 0));
    }
}
