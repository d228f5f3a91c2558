/*
 * Base controller. create stores the client, start, stop and restart do nothing, and back support
 * defers to the client's allowsGoingBack. A subclass that overrides create must call super, or
 * mClient stays null.
 */
package com.google.android.wearable.setupwizard.core;

import android.os.Bundle;

/** Base implementation class for all implementations of the ActivityController interface. */
public abstract class BaseActivityController implements ActivityController {
    protected ActivityController.Client mClient;

    @Override
    public void create(ActivityController.Client client, Bundle incomingExtras,
            Bundle savedInstanceState) {
        mClient = client;
    }

    public void start() {
        // Does nothing by default.
    }

    public void stop() {
        // Does nothing by default.
    }

    public void restart() {
        // Does nothing by default
    }

    public ActivityController.Client getClient() {
        return mClient;
    }

    public boolean isBackSupported() {
        // Throws NullPointerException if called before create has stored the client.
        return mClient.allowsGoingBack();
    }
}
