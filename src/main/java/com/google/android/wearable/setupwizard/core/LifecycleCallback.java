package com.google.android.wearable.setupwizard.core;

/** Told when a setup session resumes and when it completes. */
public interface LifecycleCallback {

    void onSessionResume();

    void onSessionComplete();
}
