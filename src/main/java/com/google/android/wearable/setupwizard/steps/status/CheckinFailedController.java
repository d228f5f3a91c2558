/*
 * Connects the checkin-failed UI to the adapter. Its only action is factory reset, sent as adapter
 * command 8 when the UI's button fires the callback. setUi must be called before the ambient
 * methods, which use mUi without a null check, and destroy detaches the callback again.
 */
package com.google.android.wearable.setupwizard.steps.status;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

public class CheckinFailedController extends BaseActivityController {

    interface UiCallbacks {
        void factoryReset();
    }

    interface Ui extends ActivityController.WearableUi {
        void setCallbacks(UiCallbacks callbacks);
    }

    private final AdapterManager mAdapterManager;
    private Ui mUi;

    public CheckinFailedController(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }

    void setUi(Ui ui) {
        mUi = ui;
        // Each call installs a new callback object on the UI it is given.
        mUi.setCallbacks(new CheckinFailedUiCallbacks());
    }

    @Override
    public void destroy() {
        if (mUi != null) {
            mUi.setCallbacks(null);
        }
    }

    @Override
    public boolean isBackSupported() {
        // We cannot go back. We can only factory reset.
        return false;
    }

    public void enterAmbientMode() {
        mUi.setAmbientDisplayMode();
    }

    public void exitAmbientMode() {
        mUi.setRegularDisplayMode();
    }

    class CheckinFailedUiCallbacks implements UiCallbacks {
        @Override
        public void factoryReset() {
            mAdapterManager.onCommand(8);
        }
    }

}
