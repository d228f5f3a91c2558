/*
 * Runs command 1 in two steps. The first step registers a local receiver for the checkin-complete
 * broadcast, and only then starts CheckinService. When that broadcast arrives, the receiver
 * unregisters itself and maps the reported state. It logs an event for states 1 and 2, then
 * rebroadcasts the mapped state locally as checkin_complete. The receiver is registered before the
 * service starts so that a fast completion is not missed.
 */
package com.google.android.wearable.setupwizard.adapters;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.wearable.setupwizard.core.CommandAdapter;
import com.google.android.wearable.setupwizard.core.Logger;
import com.google.android.wearable.setupwizard.services.CheckinService;

/**
 * Initiate checkin and wait for completion.
 */
public class CheckinAdapter implements CommandAdapter {

    private Context mContext;
    private Logger mLogger;

    /**
     * A one-shot receiver that removes itself on its first broadcast, so each onCommand yields at
     * most one completion.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            Intent broadcast = new Intent("com.android.wear.checkin_complete");
            // A missing "state" extra reads as 0 and stays 0. No event is logged, but the
            // broadcast is still sent with state 0.
            int state = convertState(intent.getIntExtra("state", 0));
            switch (state) {
                case 1:
                    mLogger.logEvent(4);
                    break;
                case 2:
                    mLogger.logEvent(2);
                    break;
            }
            broadcast.putExtra("state", state);
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadcast);
        }
    };

    public CheckinAdapter(Context context, Logger logger) {
        mContext = context;
        mLogger = logger;
    }

    /**
     * States 1 to 3 pass through unchanged; any other value, for example 5, is logged and becomes
     * 0.
     */
    private int convertState(int state) {
        switch (state) {
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 3;
            default:
                Log.d("CheckinAdapter", "unknown state encountered from service:" + state);
        }
        return 0;
    }

    @Override
    public void onCommand(Bundle data) {
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mReceiver,
                new IntentFilter("com.google.android.checkin.CLOCKWORK_CHECKIN_COMPLETE"));
        mContext.startService(new Intent(mContext, CheckinService.class));
    }

    @Override
    public int getCommand() {
        return 1;
    }
}
