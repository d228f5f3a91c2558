/*
 * Callbacks for pairing events: a request carrying a device and a key, then completion or a
 * failure with a source code, each flagged as local or not.
 */
package com.google.android.clockwork.setup;

import android.bluetooth.BluetoothDevice;

public final class PairingInterface {
    public interface Listener {
        void onPairingComplete(boolean local);

        void onPairingRequested(BluetoothDevice blueToothDevice, String key);

        void onPairingFailure(int source, boolean local);
    }
}
