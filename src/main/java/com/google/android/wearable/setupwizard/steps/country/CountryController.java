/*
 * Decides what the country step does. It advances at once when a system property says the switch
 * has already started, asks the Ui to confirm when the chosen country is CN, and otherwise moves
 * to the next step. A confirmed choice reboots the device. Ambient changes are passed straight to
 * the Ui.
 */
package com.google.android.wearable.setupwizard.steps.country;

import android.os.PowerManager;
import android.os.SystemProperties;

import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;
import com.google.android.wearable.setupwizard.locale.LocaleProvider;

import java.util.List;
import java.util.Locale;

public class CountryController extends BaseActivityController {

    private final PowerManager mPowerManager;
    private final LocaleProvider mLocaleProvider;
    private final Ui mUi;

    public CountryController(LocaleProvider localeProvider, ActivityController.Client client, Ui ui,
            PowerManager powerManager) {
        mLocaleProvider = localeProvider;
        mClient = client;
        mUi = ui;
        mPowerManager = powerManager;
    }

    @Override
    public void destroy() {
        // Do nothing
    }

    @Override
    public void start() {
        // The property defaults to false when unset. In that case start does nothing and the step
        // waits for a tap.
        if (SystemProperties.getBoolean("persist.sys.leswitch_started", false)) {
            mClient.nextAction(new ActionDetails.Builder()
                    .setResultCode(170)
                    .build());
        }
    }

    public List<Locale> getLocales() {
        return mLocaleProvider.getLocales();
    }

    public void onCountryChosen(String countryCode) {
        // Only CN goes through the confirmation activity. Every other code, including an empty
        // one, advances immediately.
        if ("CN".equals(countryCode)) {
            mUi.confirmCountry();
        } else {
            mClient.nextAction();
        }
    }

    public void onCountryConfirmed() {
        // A null reason requests an ordinary reboot.
        mPowerManager.reboot(null);
    }

    public void enterAmbientMode() {
        mUi.setAmbientDisplayMode();
    }

    public void exitAmbientMode() {
        mUi.setRegularDisplayMode();
    }

    /**
     * Extends the wearable display-mode callbacks with a request to launch country confirmation.
     */
    interface Ui extends ActivityController.WearableUi {

        void confirmCountry();
    }
}
