/*
 * Contract between setup screens and the Bluetooth pairing logic, implemented by
 * DefaultPairingHandler: start and stop bracket pairing, registered callbacks receive name and
 * pairing updates, and getLocalDeviceName reads the local adapter's current name.
 */
package com.google.android.wearable.setupwizard.core;

/**
 * Handler which interacts with BluetoothState and tracks name changes of local bluetooth device.
 */
public interface PairingHandler {
    /**
     * Interface that allows for monitoring various stages of the bluetooth pairing process.
     */
    public interface Callback {
        void onNameChanged(String name);
        void onPairingRequested(String name, String code);
        void onPairingComplete(boolean success);
        void onPairingFailure(int errorId, boolean isRetriable);
    }

    public void start();

    public void stop();

    public void addCallback(Callback cb);

    public void removeCallback(Callback cb);

    public String getLocalDeviceName();
}
