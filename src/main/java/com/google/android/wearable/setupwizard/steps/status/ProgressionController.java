/*
 * Mirrors phone-side progress on the status screen by listening to a StatusUpdater. create either
 * moves on at once when the status is already 5, or shows the continue-on-phone text and
 * subscribes. After that, status 4 swaps the text, status 5 advances the client, and each accepted
 * opt-in flashes an icon and text on the success background. Every flash schedules
 * mResetUiRunnable to restore the continue-on-phone screen after 3 seconds. Every updateUI call
 * cancels any pending reset first, so only the latest update owns the timer.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.os.Bundle;
import android.util.Log;

import com.google.android.clockwork.common.os.DefaultMinimalHandler;
import com.google.android.clockwork.common.setup.Optin;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

public class ProgressionController extends BaseActivityController implements StatusUpdater.Listener {
    /**
     * Restores the initial continue-on-phone screen with the spinner on. It is posted only by
     * updateUI calls that pass resetTimeout as true.
     */
    private final Runnable mResetUiRunnable;
    private final DefaultMinimalHandler mResetUiHandler;
    private StatusUpdater mProvider;
    private final StatusController.UiCallbacks mUiCallbacks;

    public ProgressionController(final StatusUpdater provider, final StatusController.UiCallbacks uiCallbacks, final DefaultMinimalHandler resetUiHandler) {
        mResetUiRunnable = new Runnable() {
            @Override
            public void run() {
                updateUI(true, null, R.string.setup_continue_on_phone, false, false);
            }
        };
        mResetUiHandler = resetUiHandler;
        mProvider = provider;
        mUiCallbacks = uiCallbacks;
    }

    @Override
    public void onStatusUpdated(final int status) {
        // Status values are logged only when debug logging is enabled for this tag.
        if (Log.isLoggable("ProgressionController", Log.DEBUG)) {
            Log.d("ProgressionController", "received status: " + status);
        }
        // Status values other than 4 and 5 are ignored and leave the current screen unchanged.
        switch (status) {
            case 4: {
                updateUI(true, null, R.string.setup_touch_done_on_phone, false, false);
                break;
            }
            case 5: {
                mClient.nextAction();
                break;
            }
        }
    }

    @Override
    public void onOptinUpdated(final Optin optin) {
        // Opt-ins in any state other than 1 are ignored, as are types outside 1 to 5.
        if (optin.getState() != 1) {
            return;
        }
        switch (optin.getType()) {
            case 1: {
                updateUI(false, R.drawable.ic_comp_accounts, R.string.setup_accounts_copied, true, true);
                break;
            }
            case 2: {
                updateUI(false, R.drawable.ic_comp_wifi, R.string.setup_wifi_enabled, true, true);
                break;
            }
            case 3: {
                updateUI(false, R.drawable.ic_comp_contacts, R.string.setup_contacts_added, true, true);
                break;
            }
            case 4: {
                updateUI(false, R.drawable.ic_comp_calendar, R.string.setup_calendar_enabled, true, true);
                break;
            }
            case 5: {
                updateUI(false, R.drawable.ic_comp_notifications, R.string.setup_notifications_enabled, true, true);
                break;
            }
        }
    }

    /**
     * Icon and text are boxed so that null means keep the current one; the spinner, background and
     * screen wake are always applied. Example: a type-2 opt-in shows the wifi icon and text on the
     * success colour. Three seconds later the runnable calls back here with the spinner on and the
     * continue-on-phone text. The wifi icon stays set, but the icon view is hidden because the
     * spinner is shown.
     */
    private void updateUI(final boolean showProgressSpinner, final Integer successIconResId, final Integer successTextResId, final boolean successBgColor, final boolean resetTimeout) {
        mResetUiHandler.removeCallbacks(mResetUiRunnable);
        mUiCallbacks.setProgressSpinnerVisible(showProgressSpinner);
        if (successIconResId != null) {
            mUiCallbacks.setIcon(successIconResId);
        }
        if (successTextResId != null) {
            mUiCallbacks.setText(successTextResId);
        }
        mUiCallbacks.setBackgroundColor(successBgColor);
        mUiCallbacks.wakeScreen();
        if (resetTimeout) {
            mResetUiHandler.postDelayed(mResetUiRunnable, 3000L);
        }
    }

    @Override
    public void create(final ActivityController.Client client, final Bundle incomingExtras, final Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // Checked before subscribing, so a status that already reached 5 still advances, and no
        // listener is added in that case.
        if (mProvider.getStatus() == 5) {
            if (Log.isLoggable("ProgressionController", Log.DEBUG)) {
                Log.d("ProgressionController", "status was done upon creation.");
            }
            mClient.nextAction();
            return;
        }
        updateUI(true, null, R.string.setup_continue_on_phone, false, false);
        mProvider.addListener(this);
    }

    /**
     * Cancels a pending reset so the runnable does not redraw the shared screen after the next
     * controller has started using it.
     */
    @Override
    public void destroy() {
        mResetUiHandler.removeCallbacks(mResetUiRunnable);
        mProvider.removeListener(this);
    }

    @Override
    public boolean isBackSupported() {
        return false;
    }
}
