/*
 * Source of setup status and opt-ins, shared by the status controllers, which read it through
 * getStatus and getOptins or follow it through Listener callbacks.
 */
package com.google.android.wearable.setupwizard.steps.status;

import com.google.android.clockwork.common.setup.Optin;

import java.util.List;

public interface StatusUpdater {
    void addListener(final Listener listener);

    void removeListener(final Listener listener);

    List<Optin> getOptins();

    void writeStatus(final int status);

    int getStatus();

    public interface Listener {
        void onStatusUpdated(final int status);

        void onOptinUpdated(final Optin optin);
    }
}
