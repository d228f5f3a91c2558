package com.google.android.clockwork.common.concurrent;

/** One task's passage through an executor, as ExecutorDumper records it; times -1 until set. */
public class TaskInfo {
    public final String executorName;
    public final String taskName;
    public final long queuedUptimeMillis;
    public long executedUptimeMillis = -1;
    public long finishedUptimeMillis = -1;
    public boolean slow;
    public boolean cancelled;

    public TaskInfo(String executorName, String taskName, long queuedUptimeMillis) {
        this.executorName = executorName;
        this.taskName = taskName;
        this.queuedUptimeMillis = queuedUptimeMillis;
    }
}
