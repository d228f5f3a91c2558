/*
 * Asks the companion, through the relay RPC service, to start its upgrade flow. The request
 * payload carries command 1 and this device's system info. A binder callback in the extras lets
 * the relay report back. The callback's result becomes a local broadcast whose "relay_status" is
 * true only for result 1.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.internal.util.Preconditions;
import com.google.android.clockwork.common.setup.Constants;
import com.google.android.clockwork.common.system.SystemInfo;
import com.google.android.clockwork.companionrelay.ICompanionRelayCallback;
import com.google.android.clockwork.companionrelay.Intents;
import com.google.android.wearable.setupwizard.Utils;
import com.google.android.wearable.setupwizard.core.CommandAdapter;

/** Triggers the upgrade flow in the companion. */
public class CompanionUpgradeAdapter implements CommandAdapter {

    private final Context mContext;
    private final LocalBroadcastManager mBroadcastManager;
    private final SystemInfo mSystemInfo;

    public CompanionUpgradeAdapter(Context context, LocalBroadcastManager broadcastManager,
            SystemInfo systemInfo) {
        // All three dependencies are required; checkNotNull throws on null.
        mContext = Preconditions.checkNotNull(context);
        mBroadcastManager = Preconditions.checkNotNull(broadcastManager);
        mSystemInfo = Preconditions.checkNotNull(systemInfo);
    }

    @Override
    public void onCommand(Bundle data) {
        Utils.logDebug("CompanionUpgradeAdapter", "Launching upgrade");

        Bundle payload = new Bundle();
        payload.putInt("command", 1);
        payload.putBundle("system_info", mSystemInfo.toBundle());

        final ICompanionRelayCallback.Stub companionRelayCallback =
                new ICompanionRelayCallback.Stub() {
                    @Override
                    public void onResult(int result) {
                        // Any result other than 1, for example 0, is logged as a failure and
                        // broadcast as relay_status false.
                        if (result != 1) {
                            Log.w("CompanionUpgradeAdapter", "Failed to launch upgrade: " + result);
                        }

                        Intent broadcastIntent =
                                new Intent("com.android.wear.comp_upgrade_relay_status_received");
                        broadcastIntent.putExtra("relay_status", result == 1);
                        mBroadcastManager.sendBroadcast(broadcastIntent);
                    }
                };

        Bundle extras = new Bundle();
        // The stub travels as a binder in the extras, so the relay service can call onResult from
        // its side.
        extras.putBinder("callbackBinderKey", companionRelayCallback);

        mContext.startService(Intents.getRelayRpcIntent(Constants.RPC_PATH, payload, extras));
    }

    @Override
    public int getCommand() {
        return 9;
    }
}
