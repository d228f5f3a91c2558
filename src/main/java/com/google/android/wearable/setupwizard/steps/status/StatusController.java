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
        mControllers = new ArrayList<BaseActivityController>(controllers);
        mLocalBroadcastManager = localBroadcastManager;
    }

    @Override
    public void create(final ActivityController.Client client, final Bundle incomingExtras, final Bundle savedInstanceState) {
        super.create(client, incomingExtras, savedInstanceState);
        mExtras = incomingExtras;
        mSavedInstanceState = savedInstanceState;
        nextAction();
    }

    @Override
    public void destroy() {
        // Runs destroy on the running controller and on each controller still waiting in the queue.
        if (mCurrentController != null) {
            mCurrentController.destroy();
        }
        for (final BaseActivityController controller : mControllers) {
            controller.destroy();
        }
    }

    @Override
    public boolean isBackSupported() {
        // During an upgrade, back is always allowed; otherwise the running controller decides, and
        // all four controllers here return false.
        if (mClient.isUpgrade()) {
            return true;
        }
        return mCurrentController.isBackSupported();
    }

    @Override
    public Intent registerBroadcastReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        return mClient.registerBroadcastReceiver(receiver, filter);
    }

    @Override
    public void unregisterBroadcastReceiver(final BroadcastReceiver receiver) {
        mClient.unregisterBroadcastReceiver(receiver);
    }

    @Override
    public void registerLocalBroadcastReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        mLocalBroadcastManager.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterLocalBroadcastReceiver(final BroadcastReceiver receiver) {
        mLocalBroadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void nextAction() {
        // Destroying first releases the finished controller's receivers before the next one
        // registers its own.
        if (mCurrentController != null) {
            mCurrentController.destroy();
        }
        if (mControllers.isEmpty()) {
            mClient.finishAction();
            return;
        }
        // Removing index 0 consumes the queue, so each controller is created at most once. With
        // four controllers, the call from create starts the first, the next three calls start the
        // rest, and the fifth call finds the list empty and finishes the step.
        mCurrentController = mControllers.remove(0);
        mCurrentController.create(this, mExtras, mSavedInstanceState);
    }

    @Override
    public void nextAction(final ActionDetails details) {
        // Only a result code of -1 advances within the queue; any other result is passed to the
        // outer client unchanged.
        if (details.getResultCode() == -1) {
            nextAction();
            return;
        }
        mClient.nextAction(details);
    }

    @Override
    public void finishAction() {
        mClient.finishAction();
    }

    @Override
    public void finishAction(final ActionDetails details) {
        mClient.finishAction(details);
    }

    @Override
    public boolean allowsGoingBack() {
        return mClient.allowsGoingBack();
    }

    @Override
    public boolean isUpgrade() {
        return mClient.isUpgrade();
    }

    /**
     * Implemented by StatusActivity. Icon and text arguments are Android resource ids, and the
     * flag passed to setBackgroundColor selects the success colour.
     */
    public interface UiCallbacks {
        void setProgressSpinnerVisible(final boolean isVisible);

        void setIcon(final int iconRes);

        void setText(final int stringRes);

        void wakeScreen();

        void setBackgroundColor(final boolean usePositiveColor);
    }
}
