/*
 * Reacts only to lifecycle event id 2. It reads the current Bluetooth mode, and only when the mode
 * is 2 and the boolean resource below is true does it broadcast SYNC_AMBIENT_DISABLED with
 * ambient_disabled set to true. Every other id or mode does nothing, and no state is kept between
 * events.
 */
package com.google.android.wearable.setupwizard.callbacks;

import static com.google.android.clockwork.common.logging.LoggingUtils.logDebugOrNotUser;

import android.content.Context;
import android.content.Intent;

import com.google.android.clockwork.settings.utils.BluetoothModeManager;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.setupwizard.common.lifecycle.LifecycleManager;
import com.google.android.wearable.setupwizard.R;
import com.google.android.wearable.setupwizard.events.ClockworkLifecycleEvent;

/**
 * Take action when a clockwork lifecycle event occurs, currently it only handles event type 2.
 */
public class AmbientDisplayCallback extends LifecycleManager.Callback implements ClockworkLifecycleEvent.Callback {

    @Override
    public void onEvent(Context context, int id) {
        switch (id) {
            case 2:
                // Looked up from the context passed with each event, so the callback needs no
                // constructor arguments.
                final BluetoothModeManager modeManager =
                    DefaultBluetoothModeManager.INSTANCE.get(context);
                int mode = modeManager.getBluetoothMode();
                switch (mode) {
                    // Alt mode
                    case 2:
                        // When this resource is false, mode 2 falls through to the break and
                        // nothing is sent.
                        if (context.getResources().getBoolean(R.bool.disable_always_on_display_ios)) {
                            // Disable always on display for iOS devices.
                            logDebugOrNotUser("AmbientCallback",
                                    "Disabling always-on display for iOS paired watch");
                            Intent intent = new Intent(
                                    "com.google.android.clockwork.settings.SYNC_AMBIENT_DISABLED");
                            intent.putExtra("ambient_disabled",
                                    true);
                            // This is a global broadcast, unlike the LocalBroadcastManager used
                            // elsewhere in the wizard, so receivers outside this process can get
                            // it.
                            context.sendBroadcast(intent);
                        }
                        break;
                }
        }
    }
}
