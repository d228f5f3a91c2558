/*
 * Splits a wizard screen into a host, Client (implemented by BaseActivity), and a controller that
 * the host drives. The host calls create, start, stop, restart and destroy in step with its
 * activity lifecycle. The controller ends its step through nextAction or finishAction and
 * registers receivers through the client. The host asks isBackSupported before acting on back.
 * WearableUi is a separate hook for switching between ambient and regular display.
 */
package com.google.android.wearable.setupwizard.core;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

/** Used by either activities or fragments to manage behavior. */
public interface ActivityController {

    interface Client {

        /** Signals to the caller that this action has finished successfully. */
        void nextAction();

        /**
         * Must be called when an action is finished and passes along information about the
         * action.
         */
        void nextAction(ActionDetails actionDetails);

        /**
         * Signals to the caller that this action has finished and that this action and caller are
         * finished. Do NOT show the UI again from the caller and clean up any resources.
         */
        void finishAction();

        /**
         * Signals to the caller that this action has finished and that this action and caller are
         * finished. Do NOT show the UI again from the caller and clean up any resources.
         */
        void finishAction(ActionDetails actionDetails);

        /**
         * Returns what Context.registerReceiver returns: the current sticky broadcast matching the
         * filter, or null if there is none.
         */
        Intent registerBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter);

        void unregisterBroadcastReceiver(BroadcastReceiver receiver);

        void registerLocalBroadcastReceiver(BroadcastReceiver receiver, IntentFilter filter);

        void unregisterLocalBroadcastReceiver(BroadcastReceiver receiver);

        /**
         * Sometimes a hosting activity can request not being able to go back.
         * @return {@code false} if it does not allow going back.
         */
        boolean allowsGoingBack();

        /** {@code true} if setup has already been completed. */
        boolean isUpgrade();
    }

    interface WearableUi {
        void setAmbientDisplayMode();
        void setRegularDisplayMode();
    }

    /**
     * extras come from the launching intent and may be null; savedInstanceState is null on a fresh
     * creation and holds saved state after recreation.
     */
    void create(Client client, Bundle extras, Bundle savedInstanceState);

    void start();

    void stop();

    void restart();

    boolean isBackSupported();

    void destroy();
}
