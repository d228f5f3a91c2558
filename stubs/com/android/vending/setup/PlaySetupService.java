/*
 * Stand-in for the store's setup service (bound through
 * com.android.vending.setup.IPlaySetupService.BIND): it keeps the installs and downloads it is
 * asked to start; none is pending on this watch, so a final hold is answered as soon as asked.
 * The launcher and tests register it for the bind.
 */
package com.android.vending.setup;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;

import java.util.ArrayList;
import java.util.List;

public class PlaySetupService extends Service {

    /** What the setup asked for, in order. */
    public final List<String> requests = new ArrayList<>();

    private final Handler mHandler = new Handler();

    private final IPlaySetupService.Stub mBinder = new IPlaySetupService.Stub() {
        @Override
        public void startVpa() {
            requests.add("startVpa");
        }

        @Override
        public void startDownloads() {
            requests.add("startDownloads");
        }

        @Override
        public void performFinalHoldAsync(ResultReceiver resultReceiver) {
            requests.add("performFinalHoldAsync");
            mHandler.post(() -> resultReceiver.send(0, null));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
