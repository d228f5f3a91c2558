/*
 * Makes sure the Bluetooth adapter is on, then renames it and tells a listener. start registers
 * for adapter state broadcasts and posts a check to a handler. The handler retries every 500 ms
 * until an adapter exists. If the adapter is already on, it reports it; otherwise it asks to
 * enable it and waits for the STATE_ON broadcast. Whenever the adapter turns on, it is named
 * "<display name, at most 14 chars> <last 4 serial chars in upper case>". stop cancels pending
 * checks, unregisters the receiver and drops the listener.
 */
package com.google.android.clockwork.setup;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Ensures that the bluetooth adapter is on and has been given its display name before we
 * attempt to pair.
 */
public class BluetoothState {
    private Listener mListener;
    private Context mContext;
    private Handler mHandler;
    private boolean mReceiverRegistered;
    private BroadcastReceiver mBroadcastReceiver;
    private boolean mBluetoothReady;

    public interface Listener {
        void onBluetoothOn();
        void onBluetoothOff();
    }

    /**
     * For extremely strange Bluetooth names (i.e. "LG Watch Urbane"), we will translate those
     * to their corresponding Bluetooth name (i.e. "LG Urbane")
     */
    private static final String getBtNameFromLongName(String keyName) {
        String value = keyName;
        if (keyName.equals("LG Watch Urbane")) {
            value = "LG Urbane";
        } else if (keyName.equals("ASUS ZenWatch 2")) {
            value = "ASUS ZenWatch2";
        } else if (keyName.equals("ASUS ZenWatch 3")) {
            value = "ASUS ZenWatch3";
        }
        return value;
    }

    public BluetoothState(Context context, Listener listener) {
        mListener = listener;
        mContext = context;
        // The handler holds only a weak reference, so delayed retries do not keep this object
        // alive; it uses the Looper of the thread running this constructor.
        mHandler = new BluetoothStateHandler(new WeakReference<BluetoothState>(this));
        mBroadcastReceiver = getBroadcastReceiver();
    }


    public void start() {
        debugLog("BluetoothState.start()");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mContext.registerReceiver(mBroadcastReceiver, filter);
        mReceiverRegistered = true;

        // Message 1 is the only message type; sending it right away checks the adapter without
        // waiting for a broadcast.
        mHandler.sendEmptyMessage(1);
    }

    public void reenable() {
        debugLog(String.format("BluetoothState.reenable(): %b/%b",
                               mReceiverRegistered, mBroadcastReceiver != null));
        if (mReceiverRegistered && mBroadcastReceiver != null) {
            // Schedules a new check only while the receiver is registered, that is, between start
            // and stop.
            mHandler.sendEmptyMessageDelayed(1, 500);
        }
    }

    public void stop() {
        debugLog("BluetoothState.stop()");
        // Removing queued checks stops the 500 ms polling loop.
        mHandler.removeMessages(1);
        if (mReceiverRegistered && mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
            mReceiverRegistered = false;
        }
        // With no listener, later state changes only update mBluetoothReady, and the adapter is
        // not renamed.
        mListener = null;
    }

    public boolean isBluetoothReady() {
        return mBluetoothReady;
    }

    /**
     * The ready flag is set even without a listener, but the rename and the callback happen only
     * when a listener is present.
     */
    private synchronized void notifyBluetoothOn(BluetoothAdapter adapter) {
        mBluetoothReady = true;
        if (mListener != null) {
            String name = getAdapterName();
            debugLog("setting adapter name to:" + name);
            adapter.setName(name);
            mListener.onBluetoothOn();
        }
    }

    private void notifyBluetoothOff() {
        mBluetoothReady = false;
        if (mListener != null) {
            mListener.onBluetoothOff();
        }
    }

    private BroadcastReceiver getBroadcastReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int state = intent.getIntExtra(
                            BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                    debugLog(String.format("BT state on: %b",
                                           state == BluetoothAdapter.STATE_ON));
                    if (state == BluetoothAdapter.STATE_ON) {
                        notifyBluetoothOn(BluetoothAdapter.getDefaultAdapter());
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        notifyBluetoothOff();
                    }
                }
            }
        };
    }

    private String getAdapterName() {
        final String DEFAULT = "6283";
        String serialNumber = Build.SERIAL;

        // A serial that is missing or shorter than 4 characters is replaced by the fixed default,
        // so the substring below always has 4 characters to take.
        if (serialNumber == null || serialNumber.length() < 4) {
            serialNumber = DEFAULT;
        }

        // Strip serial to last 4 digits only
        String serial = serialNumber.substring(serialNumber.length() - 4).toUpperCase();
        // Example: display name "ASUS ZenWatch2" with serial "x1a2b3c" gives "ASUS ZenWatch2
        // 2B3C".
        return String.format("%1$s %2$s", getTruncatedDeviceDisplayName(), serial);
    }

    // Display name is truncated to at most 14 characters.
    private static String getTruncatedDeviceDisplayName() {
        String deviceDisplayName = SystemProperties.get("ro.product.display_name");
        // When the system property is unset, the model name is used instead, after the long-name
        // mapping.
        if (deviceDisplayName.isEmpty()) {
            deviceDisplayName = getBtNameFromLongName(Build.MODEL);
        }
        // Example: "LG Watch Urbane" maps to "LG Urbane" (9 chars) and is kept whole, while a
        // 20-character name keeps only its first 14.
        return deviceDisplayName.substring(0, Math.min(deviceDisplayName.length(), 14));
    }

    private void debugLog(String msg) {
        Log.d("BluetoothState", msg);
    }

    private void warnLog(String msg) {
        Log.w("BluetoothState", msg);
    }

    private static class BluetoothStateHandler extends Handler {
        private WeakReference<BluetoothState> mOuter;

        public BluetoothStateHandler(WeakReference<BluetoothState> outer) {
            mOuter = outer;
        }

        @Override
        public void handleMessage(Message msg) {
            BluetoothState outer = mOuter.get();
            if (outer == null) {
                return;
            }
            BluetoothManager manager = (BluetoothManager)
                    outer.mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager.getAdapter();
            // This retry has no limit; it stops only when an adapter appears or stop removes the
            // queued message.
            if (adapter == null) { // Bluetooth service not yet started
                outer.warnLog("Bluetooth adapter not yet available, polling.");
                this.sendEmptyMessageDelayed(1, 500);
            } else if (adapter.getState() == BluetoothAdapter.STATE_ON) { // Bluetooth already on
                outer.debugLog("Bluetooth adapter is on.");
                outer.notifyBluetoothOn(adapter);
            } else {
                // If the enable request is refused, the whole check runs again after 500 ms.
                if (!adapter.enable()) { // request bluetooth on
                    outer.warnLog("Unable to enable bluetooth adapter");
                    this.sendEmptyMessageDelayed(1, 500);
                } else {
                    // BroadcastReceiver will fire once Bluetooth is turned on
                    outer.debugLog("Adapter enabled, listening for state change.");
                }
            }
        }
    }
}
