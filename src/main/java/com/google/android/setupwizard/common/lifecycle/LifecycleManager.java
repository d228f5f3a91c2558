/*
 * Drives Setup Wizard callbacks from three entry points, with one boolean stored through
 * LocalPrefs as the only shared state. notifyHomeActivityStart begins a session only when the flag
 * is clear, setting it and then giving each callback onSessionStart and onSessionResume in array
 * order. notifyApplicationStart resumes callbacks only while the flag is set. notifyExit completes
 * callbacks in reverse order and clears the flag if a session was active, then calls onExit on
 * every callback in reverse regardless. The flag is read back through LocalPrefs on every call
 * rather than cached in a field.
 */
package com.google.android.setupwizard.common.lifecycle;

import android.content.Context;

import com.google.android.setupwizard.common.util.LocalPrefs;
import com.google.android.wizardmanager.Constants;

/**
 * Base class for LifecycleManagers. LifecycleManager should use {@link
 * com.google.android.setupwizard.common.lifecycle.LifecycleManager.Callback Callbacks} to alter
 * overall Setup Wizard lifecycle by setting and resetting SetupWizard state when
 * starting, resuming, completing, and exiting the flow.
 */
public abstract class LifecycleManager {
    private static final boolean LOGV = Constants.LOGV;
    /**
     * The caller's array is stored without copying; a varargs call with no arguments gives an
     * empty array, and then the notify methods only touch the flag.
     */
    protected final Callback[] mCallbacks;

    /**
     * Initializes a new LifecycleManager with callbacks to notify of changes.
     * @param callbacks Callbacks to specify the behavior of Setup Wizard during its lifecycle.
     */
    public LifecycleManager(Callback... callbacks) {
        // Only a null array is rejected; null entries inside it pass here and fail on the first
        // notify call.
        if (callbacks == null) {
            throw new IllegalArgumentException("Callbacks must be set");
        }
        mCallbacks = callbacks;
    }

    /**
     * Notifies callbacks that Setup Wizard intent has been received by SetupWizardHomeActivity.
     * If the lifecycle has not been started yet, it is marked as started and each callback gets
     * onSessionStart followed by onSessionResume; otherwise nothing is called.
     */
    public void notifyHomeActivityStart(Context context) {
        if (!isLifecycleStarted(context)) {
            // The flag is set before any callback runs, so a repeated call, even after a callback
            // throws, starts nothing again.
            setLifecycleStarted(context, true);
            for (int i = 0; i < mCallbacks.length; i++) {
                mCallbacks[i].onSessionStart(context);
                mCallbacks[i].onSessionResume(context);
            }
        }
    }

    /**
     * Notifies callbacks that Setup Wizard activity has started.
     */
    public void notifyApplicationStart(Context context) {
        if (isLifecycleStarted(context)) {
            for (int i = 0; i < mCallbacks.length; i++) {
                mCallbacks[i].onSessionResume(context);
            }
        }
    }

    /**
     * Notifies callbacks that Setup Wizard SetupWizardExit has been received. onSessionComplete is
     * called only if the lifecycle was started, after which the lifecycle is marked as stopped;
     * onExit is always called. Callbacks are notified in reverse order.
     */
    public void notifyExit(Context context) {
        if (isLifecycleStarted(context)) {
            // Reverse order mirrors the start order, so a callback started after another is
            // completed before it.
            for (int i = mCallbacks.length -1; i >= 0; i--) {
                mCallbacks[i].onSessionComplete(context);
            }
            // Cleared only after every onSessionComplete returns; if one throws, the flag stays
            // set and the next exit completes the session again.
            setLifecycleStarted(context, false);
        }

        // Runs whether or not a session was active, so an exit with no session still reaches every
        // onExit.
        for (int i = mCallbacks.length - 1; i >= 0; i--) {
            mCallbacks[i].onExit(context);
        }
    }

    /**
     * Sets the state whether Setup Wizard lifecycle was started or not.
     */
    protected void setLifecycleStarted(Context context, boolean isStarted) {
        // The setter and isLifecycleStarted share the key lifecycleStarted; renaming it in one
        // place only would make a started session read as not started.
        LocalPrefs.get(context).edit().putBoolean("lifecycleStarted", isStarted)
                .apply();
    }

    /**
     * Returns whether the Setup Wizard lifecycle has been started or not.
     */
    protected boolean isLifecycleStarted(Context context) {
        // Defaults to false, so with no stored value the lifecycle counts as not started.
        return LocalPrefs.get(context).getBoolean("lifecycleStarted", false);
    }

    /**
     * Callback fired when SetupWizard is starting, resuming, completing, and exiting.
     */
    public abstract static class Callback {

        /**
         * Called once when the lifecycle is started by SetupWizardHomeActivity.
         */
        public void onSessionStart(Context context) {
        }

        /**
         * Called after onSessionStart and on each application start while the lifecycle is
         * started.
         */
        public void onSessionResume(Context context) {
        }

        /**
         * Called on exit when the lifecycle was started.
         */
        public void onSessionComplete(Context context) {
        }

        /**
         * Called when the Setup Wizard exits.
         */
        public void onExit(Context context) {
        }
    }
}
