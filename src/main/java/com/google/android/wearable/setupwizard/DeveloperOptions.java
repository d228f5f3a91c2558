package com.google.android.wearable.setupwizard;

/** Whether the watch's developer options are on. */
public interface DeveloperOptions {

    boolean areDeveloperOptionsEnabled();
}
