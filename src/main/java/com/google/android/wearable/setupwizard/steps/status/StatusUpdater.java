/*
 * Source of setup status and opt-ins, shared by the status controllers, which read it through
 * getStatus and getOptins or follow it through Listener callbacks.
 */
package com.google.android.wearable.setupwizard.steps.status;

import com.google.android.clockwork.common.setup.Optin;

import java.util.List;

public interface StatusUpdater {
    void addListener(final Listener p0);

    void removeListener(final Listener p0);

    List<Optin> getOptins();

    void writeStatus(final int p0);

    int getStatus();

    public interface Listener {
        void onStatusUpdated(final int p0);

        void onOptinUpdated(final Optin p0);
    }
}
