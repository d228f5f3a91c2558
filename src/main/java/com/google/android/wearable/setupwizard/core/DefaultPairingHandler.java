/*
 * Drives Bluetooth pairing during setup and passes its results on to registered callbacks. start
 * registers a receiver for changes to the local adapter name and, if Bluetooth is already ready,
 * starts the PairingManager; otherwise pairing begins once BluetoothState reports Bluetooth on.
 * The PairingManager reports back through onPairingRequested, onPairingComplete and
 * onPairingFailure, and each is relayed to every callback. A successful pairing also stores the
 * remote device's address in the settings provider. stop tears everything down and tells the
 * PairingManager whether pairing had finished.
 */
package com.google.android.wearable.setupwizard.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.clockwork.common.content.StatefulBroadcastReceiver;
import com.google.android.clockwork.common.emulator.EmulatorUtil;
import com.google.android.clockwork.settings.SettingsContract;
import com.google.android.clockwork.setup.BluetoothState;
import com.google.android.clockwork.setup.PairingInterface;
import com.google.android.clockwork.setup.PairingManager;
import com.google.android.wearable.setupwizard.Utils;
import com.google.common.annotations.VisibleForTesting;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implementation of the Pairing handler which interacts with Bluetooth and receives pairing
 * request. Tracks name changes of local bluetooth device.
 */
public class DefaultPairingHandler implements PairingHandler, BluetoothState.Listener,
        PairingInterface.Listener {
    private static final String TAG = "DefaultPairingHandler";

    // True once pairing has completed, successfully or not.
    private boolean mPairingCompleted;

    private Context mContext;

    private BluetoothManager mBluetoothManager;

    private BluetoothState mBluetoothState;

    private PairingManager mPairingManager;

    private BluetoothDevice mCurrentDevice;

    /**
     * A copy-on-write list lets a callback add or remove callbacks while an event is being
     * delivered without breaking the delivery loop.
     */
    private CopyOnWriteArrayList<Callback> mCallbacks;

    private StatefulBroadcastReceiver mLocalNameReceiver =
            new StatefulBroadcastReceiver() {
                @Override
                protected IntentFilter getIntentFilter() {
                    return new IntentFilter(BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED);
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (BluetoothAdapter.ACTION_LOCAL_NAME_CHANGED.equals(intent.getAction())) {
                        String localName = intent.getStringExtra(BluetoothAdapter.EXTRA_LOCAL_NAME);
                        Utils.logDebug(TAG, "Received name update:" + localName);
                        for (Callback cb : mCallbacks) {
                            cb.onNameChanged(localName);
                        }
                    }
                }
            };

    public DefaultPairingHandler(Context context, BluetoothManager bluetoothManager) {
        mBluetoothManager = bluetoothManager;
        mCallbacks = new CopyOnWriteArrayList<>();
        mContext = context;

        // In the emulator no BluetoothState is created, so start only registers the name receiver
        // and startPairing never reaches the PairingManager.
        if (!EmulatorUtil.inEmulator()) {
            mBluetoothState = new BluetoothState(mContext, this);
        }
        mPairingManager = new PairingManager(mContext, this);
    }

    @Override
    public void start() {
        mLocalNameReceiver.register(mContext);
        if (mBluetoothState != null) {
            mBluetoothState.start();
            // Covers the case where Bluetooth is already on; if it is not ready yet, pairing is
            // started later from onBluetoothOn.
            startPairing();
        }
    }

    @Override
    public void stop() {
        if (mBluetoothState != null) {
            mBluetoothState.stop();
        }
        if (mPairingManager != null) {
            // Passes true as long as no completion has been reported, whether that completion
            // succeeded or not.
            mPairingManager.stop(!mPairingCompleted);
        }

        mLocalNameReceiver.unregister(mContext);
    }

    @Override
    public void addCallback(Callback cb) {
        mCallbacks.add(cb);
    }

    @Override
    public void removeCallback(Callback cb) {
        mCallbacks.remove(cb);
    }

    @Override
    public String getLocalDeviceName() {
        // Returns null when there is no manager or no adapter, and InfoFragment passes that value
        // straight to its adapter as the device name.
        if (mBluetoothManager == null) return null;
        BluetoothAdapter ba = mBluetoothManager.getAdapter();
        if (ba == null) return null;
        return ba.getName();
    }

    @Override
    public void onBluetoothOn() {
        Utils.logDebug(TAG, "onBluetoothOn");
        startPairing();
    }

    @Override
    public void onBluetoothOff() {
        Utils.logDebug(TAG, "onBluetoothOff");
        // Asks BluetoothState to turn Bluetooth back on; when onBluetoothOn arrives, pairing is
        // started again.
        mBluetoothState.reenable();
    }

    private void startPairing() {
        // Pairing is gated on isBluetoothReady, and it uses the default adapter rather than the
        // one from mBluetoothManager.
        if (mBluetoothState != null && mBluetoothState.isBluetoothReady()) {
            Utils.logDebug(TAG, "starting to pair");
            mPairingManager.start(BluetoothAdapter.getDefaultAdapter());
        } else {
            Utils.logDebug(TAG, "bluetooth not ready yet.");
        }
    }

    @Override
    public void onPairingRequested(BluetoothDevice device, String code) {
        Utils.logDebug(TAG, "onPairingRequested");
        // The request is accepted automatically, and callbacks only receive the device name and
        // code for display. The device is kept so that onPairingComplete can read its address.
        device.setPairingConfirmation(true);
        mCurrentDevice = device;

        for (Callback cb : mCallbacks) {
            cb.onPairingRequested(device.getName(), code);
        }
    }

    @Override
    public void onPairingComplete(boolean success) {
        // Set even on failure, so that stop knows the PairingManager reached an outcome.
        mPairingCompleted = true;
        if (success) {
            // Reads the device stored by the most recent onPairingRequested.
            String companionAddress = mCurrentDevice.getAddress();
            saveCompanionAddress(mContext.getContentResolver(), companionAddress);
        }
        Utils.logDebug(TAG, "onPairingComplete");
        for (Callback cb : mCallbacks) {
            cb.onPairingComplete(success);
        }
    }

    @VisibleForTesting
    void saveCompanionAddress(ContentResolver cr, String address) {
        Utils.logDebug(TAG, "registering new companion device with address: " + address);

        ContentValues cv = new ContentValues();
        cv.put("companion_address", address);
        // Updates the companion_address column at the settings Bluetooth URI with no selection, so
        // every row the provider matches gets the address.
        cr.update(SettingsContract.BLUETOOTH_URI, cv, null, null);
    }

    @Override
    public void onPairingFailure(int errorId, boolean isRetriable) {
        Utils.logDebug(TAG, "onPairingFailure error:" + errorId);
        for (Callback cb : mCallbacks) {
            cb.onPairingFailure(errorId, isRetriable);
        }
    }
}
