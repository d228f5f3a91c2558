/*
 * Runs a queue of sub-controllers one after another inside a single activity step, acting as their
 * ActivityController.Client. create stores the extras and saved state, then starts the first
 * queued controller. Each later nextAction from a child destroys the current controller and
 * creates the next one with the same bundles. Once the queue is empty, the outer client's
 * finishAction ends the step. Other Client calls are forwarded to the outer client, except local
 * broadcast registration, which goes to the LocalBroadcastManager given at construction.
 */
package com.google.android.wearable.setupwizard.steps.status;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.wearable.setupwizard.core.ActionDetails;
import com.google.android.wearable.setupwizard.core.ActivityController;
import com.google.android.wearable.setupwizard.core.BaseActivityController;

import java.util.ArrayList;
import java.util.List;

public class StatusController extends BaseActivityController implements ActivityController.Client {
    private final List<BaseActivityController> mControllers;
    private final LocalBroadcastManager mLocalBroadcastManager;
    private ActivityController mCurrentController;
    private Bundle mExtras;
    private Bundle mSavedInstanceState;

    public StatusController(final List<BaseActivityController> controllers, final LocalBroadcastManager localBroadcastManager) {
        // Copied into an ArrayList because nextAction removes from the front, which a fixed-size
        // list such as the result of Arrays.asList would reject.
        this.mControllers = new ArrayList<BaseActivityController>(controllers);
        this.mLocalBroadcastManager = localBroadcastManager;
    }

    public void create(final ActivityController.Client client, final Bundle incomingExtras, final Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        this.mExtras = incomingExtras;
        this.mSavedInstanceState = savedInstanceState;
        this.nextAction();
    }

    public void destroy() {
        // Runs destroy on the running controller and on each controller still waiting in the queue.
        if (this.mCurrentController != null) {
            this.mCurrentController.destroy();
        }
        for (final BaseActivityController controller : this.mControllers) {
            controller.destroy();
        }
    }

    public boolean isBackSupported() {
        // During an upgrade, back is always allowed; otherwise the running controller decides, and
        // all four controllers here return false.
        if (this.mClient.isUpgrade()) {
            return true;
        }
        return this.mCurrentController.isBackSupported();
    }

    public Intent registerBroadcastReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        return this.mClient.registerBroadcastReceiver(receiver, filter);
    }

    public void unregisterBroadcastReceiver(final BroadcastReceiver receiver) {
        this.mClient.unregisterBroadcastReceiver(receiver);
    }

    public void registerLocalBroadcastReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        this.mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    public void unregisterLocalBroadcastReceiver(final BroadcastReceiver receiver) {
        this.mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    public void nextAction() {
        // Destroying first releases the finished controller's receivers before the next one
        // registers its own.
        if (this.mCurrentController != null) {
            this.mCurrentController.destroy();
        }
        if (this.mControllers.isEmpty()) {
            this.mClient.finishAction();
            return;
        }
        // Removing index 0 consumes the queue, so each controller is created at most once. With
        // four controllers, the call from create starts the first, the next three calls start the
        // rest, and the fifth call finds the list empty and finishes the step.
        this.mCurrentController = this.mControllers.remove(0);
        this.mCurrentController.create(this, this.mExtras, this.mSavedInstanceState);
    }

    public void nextAction(final ActionDetails details) {
        // Only a result code of -1 advances within the queue; any other result is passed to the
        // outer client unchanged.
        if (details.getResultCode() == -1) {
            this.nextAction();
            return;
        }
        this.mClient.nextAction(details);
    }

    public void finishAction() {
        this.mClient.finishAction();
    }

    public void finishAction(final ActionDetails details) {
        this.mClient.finishAction(details);
    }

    public boolean allowsGoingBack() {
        return this.mClient.allowsGoingBack();
    }

    @Override
    public boolean isUpgrade() {
        return this.mClient.isUpgrade();
    }

    /**
     * Implemented by StatusActivity. Icon and text arguments are Android resource ids, and the
     * flag passed to setBackgroundColor selects the success colour.
     */
    public interface UiCallbacks {
        void setProgressSpinnerVisible(final boolean p0);

        void setIcon(final int p0);

        void setText(final int p0);

        void wakeScreen();

        void setBackgroundColor(final boolean p0);
    }
}
