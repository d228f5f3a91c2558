/*
 * Launches the system update settings screen as a setup step and holds a WearableUpdateLock while
 * the launch is pending. The lock is acquired on session resume and released either just before
 * the launch or when the session completes. When the command arrives, the Bluetooth mode picks the
 * path. In mode 2, a Wi-Fi network request is filed and the launch waits for its onAvailable
 * callback. Any other mode launches at once.
 */
package com.google.android.wearable.setupwizard.adapters;

import static com.google.android.clockwork.common.logging.LoggingUtils.logDebugOrNotUser;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.clockwork.settings.utils.BluetoothModeManager;
import com.google.android.clockwork.settings.utils.DefaultBluetoothModeManager;
import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.core.LifecycleCallback;
import com.google.android.wearable.setupwizard.core.WearableUpdateLock;

import javax.annotation.Nullable;

/**
 * Adapter to start SystemUpdateActivity for a case of a system update required as a setup step.
 * Checks if alt setup is enabled and if so waits for a wifi connection before starting the
 * SystemUpdateActivity.
 */
public class SystemUpdateAdapter implements CommandAdapter, LifecycleCallback {

    private static final String TAG = "SystemUpdateAdapter";

    private final Context mContext;
    private final BluetoothModeManager mBluetoothModeManager;
    private final ConnectivityManager mConnectivityManager;
    /**
     * Only assigned in the constructor, though not final. It is acquired by onSessionResume and
     * released by startUpdateActivity or onSessionComplete, whichever runs first.
     */
    private WearableUpdateLock mLock;

    public SystemUpdateAdapter(Context context) {
        mContext = context;
        mLock = new WearableUpdateLock();
        mBluetoothModeManager = DefaultBluetoothModeManager.INSTANCE.get(mContext);
        mConnectivityManager =
            (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onSessionResume() {
        mLock.acquire();
    }

    @Override
    public void onSessionComplete() {
        mLock.release();
    }

    @Override
    public void onCommand(@Nullable Bundle data) {
        logDebugOrNotUser(TAG, "starting system update");
        // Bluetooth mode 2 is the alt mode.
        if (mBluetoothModeManager.getBluetoothMode() == 2) {
            // onAvailable runs once a network matching the Wi-Fi request is up, so in alt mode the
            // update screen never opens before Wi-Fi is connected.
            final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    logDebugOrNotUser(TAG, "connected to wifi");
                    // The request is dropped once it served, so a later reconnect opens nothing.
                    mConnectivityManager.unregisterNetworkCallback(this);
                    startUpdateActivity();
                }
            };

            logDebugOrNotUser(TAG, "alt mode. requesting wifi");
            // The request has no timeout. If Wi-Fi never becomes available, the activity is not
            // started and the lock stays held until onSessionComplete releases it.
            mConnectivityManager.requestNetwork(
                new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), callback);
        } else {
            startUpdateActivity();
        }
    }

    /**
     * Release the WearableUpdateLock and start SystemUpdateActivity.
     */
    private void startUpdateActivity() {
        logDebugOrNotUser(TAG, "starting update activity.");
        // The lock is released before the intent is sent, so the update screen starts with the
        // lock already free.
        mLock.release();
        Intent intent = new Intent(Settings.ACTION_SYSTEM_UPDATE_SETTINGS);
        // The flag only travels with the intent; what it changes is decided by the screen that
        // receives it.
        intent.putExtra("firstRun", true);
        // mContext need not be an Activity, and starting an activity from a non-Activity context
        // without FLAG_ACTIVITY_NEW_TASK throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    @Override
    public int getCommand() {
      return 13;
    }
}
