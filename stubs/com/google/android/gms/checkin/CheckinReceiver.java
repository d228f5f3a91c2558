/*
 * Stand-in for the platform services' checkin: on android.server.checkin.CHECKIN it checks in
 * with the checkin server, which here can be reached whenever the watch has a network connection,
 * and answers with com.google.android.checkin.CHECKIN_COMPLETE and its "success" extra. The
 * launcher and tests register it.
 */
package com.google.android.gms.checkin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckinReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkInfo network =
                context.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        context.sendBroadcast(new Intent("com.google.android.checkin.CHECKIN_COMPLETE")
                .putExtra("success", network != null && network.isConnected()));
    }
}
