package com.google.android.wearable.setupwizard;

import android.content.Context;

import com.google.android.setupwizard.common.lifecycle.ComponentLifecycleCallback;
import com.google.android.setupwizard.common.lifecycle.ProvisioningFlagsLifecycleCallback;
import com.google.android.wearable.setupwizard.callbacks.AdapterLifecycleCallback;
import com.google.android.wearable.setupwizard.callbacks.AmbientDisplayCallback;
import com.google.android.wearable.setupwizard.callbacks.CellularHelperCallback;
import com.google.android.wearable.setupwizard.callbacks.ExternalLifecycleCallback;
import com.google.android.wearable.setupwizard.core.DefaultLogger;

/**
 * The watch's setup lifecycle: one per process. Completion and exit run the callbacks in reverse,
 * so the component sets are reset first and the cellular helper runs last.
 */
public class LifecycleManager extends com.google.android.setupwizard.common.lifecycle.LifecycleManager {

    private static LifecycleManager sInstance;

    private final Context mContext;

    private LifecycleManager(Context context, Callback... callbacks) {
        super(callbacks);
        mContext = context;
    }

    public static synchronized LifecycleManager get(Context context) {
        if (sInstance == null) {
            Context app = context.getApplicationContext();
            sInstance = new LifecycleManager(app,
                    new AdapterLifecycleCallback(),
                    new AmbientDisplayCallback(),
                    new ExternalLifecycleCallback(DefaultLogger.get(app)),
                    new CellularHelperCallback(),
                    new ProvisioningFlagsLifecycleCallback(),
                    new ComponentLifecycleCallback());
        }
        return sInstance;
    }

    /** Hands the callbacks to the event, which tells those that listen for it. */
    public void notifyEvent(Context context, Event event) {
        event.onEvent(context, mCallbacks);
    }

    public void notifyExit() {
        notifyExit(mContext);
    }

    /** Something that happened during setup, delivered to the lifecycle's callbacks. */
    public interface Event {
        void onEvent(Context context,
                com.google.android.setupwizard.common.lifecycle.LifecycleManager.Callback[] callbacks);
    }
}
