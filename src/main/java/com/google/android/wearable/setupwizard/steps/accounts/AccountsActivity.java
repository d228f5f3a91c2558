/*
 * Hosts the accounts step as one InfoFragment and relays its events. Button presses go to the
 * AccountsController, which can call back through UiCallbacks to show a failure overlay. Ambient
 * changes and generic motion events go to whichever fragment fills the content area.
 */
package com.google.android.wearable.setupwizard.steps.accounts;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.wearable.view.ConfirmationOverlay;
import android.view.MotionEvent;

import com.google.android.clockwork.utils.DefaultLocalBroadcastBus;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;
import com.google.android.wearable.setupwizard.core.InfoFragment;
import com.google.android.wearable.setupwizard.core.PairingHandler;
import com.google.android.wearable.setupwizard.core.WearableFragment;

/**
 * Hosts the accounts screen of the setup flow.
 */
public class AccountsActivity
        extends BaseActivity<AccountsController>
        implements InfoFragment.Callback, AccountsController.UiCallbacks {

    @Override
    protected void doCreate(Bundle extra) {
        setContentView(R.layout.info_fragment_host);
        // The fragment is added only when the incoming bundle is null; with a non-null bundle the
        // content area keeps whatever fragment is already there.
        if (extra == null) {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            Fragment fragment =
                    InfoFragment.getInstance(R.layout.accounts_fragment, R.array.accounts);
            transaction.add(R.id.content_wrapper, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    protected void doDestroy() {}

    @Override
    protected AccountsController generateController() {
        return new AccountsController(
                this,
                AdapterManager.get(getApplicationContext()),
                new DefaultLocalBroadcastBus(getApplicationContext()));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onButtonPressed(int type) {
        // The button type passes straight through: the controller treats 1 as a request that waits
        // for a relay status broadcast, and any other value as finishing the step at once.
        getController().onOptionSelected(type);
    }

    @Override
    public PairingHandler getPairingHandler() {
        return null;
    }

    @Override
    public void showErrorOverlay() {
        // Posting through runOnUiThread lets the controller call this from any thread; the overlay
        // plays a failure animation for 2000 ms with the connectivity error text.
        runOnUiThread(
                () -> {
                    new ConfirmationOverlay()
                            .setType(ConfirmationOverlay.FAILURE_ANIMATION)
                            .setDuration(2000)
                            .setMessage(getString(R.string.setup_connectivity_error))
                            .showOn(AccountsActivity.this);
                });
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        // Ambient changes are forwarded only when a fragment fills the content area; with none,
        // only the base handling runs.
        WearableFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        fragment.onEnterAmbient();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        WearableFragment fragment = getCurrentFragment();
        if (fragment == null) {
            return;
        }
        fragment.onExitAmbient();
    }

    private WearableFragment getCurrentFragment() {
        // Pending transactions run first, so a fragment that has been committed but not yet
        // attached, such as the one added in doCreate, is still found. The result is cast, so
        // whatever sits in content_wrapper must be a WearableFragment.
        getFragmentManager().executePendingTransactions();
        return (WearableFragment)getFragmentManager().findFragmentById(R.id.content_wrapper);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        Fragment fragment = getCurrentFragment();
        if (fragment != null) {
            return getCurrentFragment().onGenericMotionEvent(event);
        }
        return false;
    }
}
