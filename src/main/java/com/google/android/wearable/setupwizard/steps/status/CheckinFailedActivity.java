/*
 * Hosts the checkin-failed screen. It inflates the layout, wraps it in CheckinFailedUi and hands
 * that to a controller built with the application's AdapterManager. The controller installs the
 * factory-reset callback through setCallbacks. Ambient enter and exit events are forwarded from
 * this activity to the controller, which switches the UI between its regular and ambient looks.
 * The activity keeps no state of its own and does nothing on destroy.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.core.AdapterManager;
import com.google.android.wearable.setupwizard.core.BaseActivity;

public class CheckinFailedActivity extends BaseActivity<CheckinFailedController> {

    @Override
    protected void doCreate(Bundle savedInstanceState) {
        setContentView(R.layout.checkin_failed_activity);
        // setUi has to run here, before any ambient event, because the controller's ambient
        // methods call straight into the UI it was given.
        getController().setUi(new CheckinFailedUi(findViewById(R.id.checkin_failed_activity)));
    }

    @Override
    protected void doDestroy() {

    }

    @Override
    protected CheckinFailedController generateController() {
        return new CheckinFailedController(AdapterManager.get(getApplicationContext()));
    }

    @Override
    public void onEnterAmbient(Bundle ambientDetails) {
        super.onEnterAmbient(ambientDetails);
        getController().enterAmbientMode();
    }

    @Override
    public void onExitAmbient() {
        super.onExitAmbient();
        getController().exitAmbientMode();
    }

    private class CheckinFailedUi implements CheckinFailedController.Ui {
        View mFactoryResetButton;
        View mFactoryResetButtonWrapper;
        View mRootView;

        CheckinFailedUi(View rootView) {
            mRootView = rootView;
            TextView help = (TextView) rootView.findViewById(R.id.help);
            // The help string resource is a format pattern whose argument is the help URL string
            // resource.
            help.setText(String.format(getString(R.string.setup_checkin_failed_help),
                    getString(R.string.setup_help_url)));
            mFactoryResetButton = rootView.findViewById(R.id.factory_reset_button);
            mFactoryResetButtonWrapper = rootView.findViewById(R.id.factory_reset_button_wrapper);
        }
        @Override
        public void setCallbacks(final CheckinFailedController.UiCallbacks callbacks) {
            // Null detaches the click listener; the controller does this on destroy, so the button
            // stops holding the callbacks object.
            if (callbacks == null) {
                mFactoryResetButton.setOnClickListener(null);
            } else {
                mFactoryResetButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callbacks.factoryReset();
                    }
                });
            }
        }

        @Override
        public void setRegularDisplayMode() {
            // Restores the normal look: a transparent root, the wrapper's resource color and a
            // visible reset button.
            mRootView.setBackgroundColor(Color.TRANSPARENT);
            mFactoryResetButtonWrapper
                    .setBackgroundColor(
                            getColor(R.color.factory_reset_button_wrapper_background));
            mFactoryResetButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void setAmbientDisplayMode() {
            mRootView.setBackgroundColor(Color.BLACK);
            mFactoryResetButtonWrapper.setBackgroundColor(Color.BLACK);
            // INVISIBLE rather than GONE hides the button but keeps its layout space, so the
            // screen does not reflow on entering ambient mode.
            mFactoryResetButton.setVisibility(View.INVISIBLE);
        }
    }
}
