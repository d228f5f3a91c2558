/*
 * Stand-in for the companion app's relay service, which carries an RPC to the phone and answers
 * the caller's ICompanionRelayCallback with the phone's result. The phone is a device, played
 * here by sPhone: the launcher and tests say whether it accepts.
 */
package com.google.android.clockwork.home;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.google.android.clockwork.companionrelay.ICompanionRelayCallback;

import java.util.function.BiFunction;

public class CompanionRelayService extends Service {

    /** The phone: answers a request (path, data) with a result code, 1 for success. */
    public static BiFunction<String, Bundle, Integer> sPhone = (path, data) -> 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int result = sPhone.apply(intent.getStringExtra("path"),
                intent.getBundleExtra("requestData"));
        Bundle callbackBundle = intent.getBundleExtra("callbackBundle");
        IBinder binder = callbackBundle == null ? null
                : callbackBundle.getBinder("callbackBinderKey");
        if (binder != null) {
            try {
                ((ICompanionRelayCallback) binder.queryLocalInterface(
                        "com.google.android.clockwork.companionrelay.ICompanionRelayCallback"))
                        .onResult(result);
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
