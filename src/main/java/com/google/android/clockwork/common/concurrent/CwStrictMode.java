package com.google.android.clockwork.common.concurrent;

import android.os.StrictMode;

/** StrictMode for the watch's executors. */
public final class CwStrictMode {

    /** A policy that allows everything. */
    public static final Policy LAX_POLICY = new Policy(StrictMode.ThreadPolicy.LAX);

    private CwStrictMode() {
    }

    /** Marks a slow call for StrictMode's slow-call detection. */
    public static void noteSlowCall(String name) {
        StrictMode.noteSlowCall(name);
    }

    /** A thread policy to put in force on a worker thread; null leaves the thread's own. */
    public static final class Policy {
        private final StrictMode.ThreadPolicy mThreadPolicy;

        public Policy(StrictMode.ThreadPolicy threadPolicy) {
            mThreadPolicy = threadPolicy;
        }

        public void enforce() {
            if (mThreadPolicy != null) {
                StrictMode.setThreadPolicy(mThreadPolicy);
            }
        }
    }
}
