/*
 * Ends the connected step by itself: create posts a task that finishes the step two seconds later,
 * and back navigation is refused so the user cannot leave before then.
 */
package com.google.android.wearable.setupwizard.steps;

import android.os.Bundle;
import android.os.Handler;

import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

public class ConnectedController extends BaseActivityController {

    private Handler mHandler;

    @Override
    public void create(final ActivityController.Client client, Bundle incomingExtras, Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        // Show the activity for a little bit of time.
        mHandler = new Handler();
        // The no-argument Handler binds to the calling thread's looper, so create must run on a
        // looper thread such as the main thread.
        mHandler.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        client.finishAction();
                    }
                },
                2000 /* milliseconds */);

    }

    @Override
    public boolean isBackSupported() {
        return false;
    }

    @Override
    public void destroy() {
        // A step destroyed before the task ran is not finished by it.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
}
