/*
 * Persists setup-wizard progress in a private SharedPreferences file through one process-wide
 * instance. logEvent forwards each event to the LifecycleManager and also ORs it into a stored bit
 * set, which matchEvents later tests. logAction adds each action to a stored set and records it as
 * the last one, which getLastAction returns. Every public method first checks that it runs on the
 * main thread; when it does not, the check only logs and the call still goes ahead.
 */
package com.google.android.wearable.setupwizard.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.ArraySet;

import com.google.android.clockwork.common.logging.LoggingUtils;
import com.google.android.wearable.setupwizard.LifecycleManager;
import com.google.android.wearable.setupwizard.events.ClockworkLifecycleEvent;

import java.util.Set;

/**
 * Logger implementation which stores the last action performed by the user as well as any
 * lifecycle events that may have occured.
 */
public class DefaultLogger implements Logger {
    private static final String KEY_EVENTS = "events";
    private static final String KEY_STEPS = "steps";
    private static final String KEY_LAST_STEP = "last_step";

    private static DefaultLogger sInstance;

    private Context mContext;
    private SharedPreferences mPrefs;

    /**
     * The first caller's Context is kept for the life of the process, and later calls return the
     * same instance whatever context they pass.
     */
    public static DefaultLogger get(Context context) {
        if (sInstance == null) {
            sInstance = new DefaultLogger(context,
                    context.getSharedPreferences("SetupWizardLoggerPrefs", Context.MODE_PRIVATE));
        }
        return sInstance;
    }

    private static void checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            LoggingUtils.logDebugOrNotUser(
                    "DefaultLogger", "BUG: Logger used from background thread! (%s)",
                    Thread.currentThread());
        }
    }

    private DefaultLogger(Context context, SharedPreferences prefs) {
        mContext = context;
        mPrefs = prefs;
    }

    @Override
    public void logEvent(int event) {
        checkMainThread();
        LoggingUtils.logDebugOrNotUser("DefaultLogger", "logEvent: %s", event);
        LifecycleManager.get(mContext).notifyEvent(mContext, new ClockworkLifecycleEvent(event));

        // Events are bit flags that accumulate, so logging 2 and then 4 stores 6; nothing here
        // ever clears a stored event.
        int loadedEvents = mPrefs.getInt(KEY_EVENTS, 0);
        mPrefs.edit().putInt(KEY_EVENTS, loadedEvents | event).commit();
    }

    @Override
    public boolean matchEvents(int include, int exclude) {
        checkMainThread();

        int events = mPrefs.getInt(KEY_EVENTS, 0);
        // True only if every include bit is set and no exclude bit is set: with stored events 6,
        // include 2 and exclude 8 give true, while exclude 4 gives false.
        return (include == (include & events)) && ((exclude & events) == 0);
    }

    @Override
    public void logAction(String action) {
        checkMainThread();

        // Steps are stored as a Set<String> here to prevent duplicate entries.
        Set<String> steps = new ArraySet<>(mPrefs.getStringSet(KEY_STEPS, new ArraySet<String>()));
        steps.add(action);

        mPrefs.edit().putStringSet(KEY_STEPS, steps).commit();
        mPrefs.edit().putString(KEY_LAST_STEP, action).commit();
    }

    @Override
    public String getLastAction() {
        checkMainThread();

        return mPrefs.getString(KEY_LAST_STEP, null);
    }
}
