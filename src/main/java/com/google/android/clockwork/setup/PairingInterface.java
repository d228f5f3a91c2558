/*
 * Callbacks for pairing events: a request carrying a device and the code to show, then completion
 * with its success, or a failure with an error id, flagged when pairing is retried.
 */
package com.google.android.clockwork.setup;

import android.bluetooth.BluetoothDevice;

public final class PairingInterface {
    public interface Listener {
        void onPairingComplete(boolean success);

        void onPairingRequested(BluetoothDevice device, String code);

        void onPairingFailure(int errorId, boolean isRetriable);
    }
}
