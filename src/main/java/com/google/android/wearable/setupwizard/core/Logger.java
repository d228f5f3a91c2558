package com.google.android.wearable.setupwizard.core;

/** Keeps the setup's progress: event bits and the steps reached. */
public interface Logger {

    void logEvent(int event);

    /** True when every bit of include and no bit of exclude has been logged. */
    boolean matchEvents(int include, int exclude);

    void logAction(String action);

    String getLastAction();
}
