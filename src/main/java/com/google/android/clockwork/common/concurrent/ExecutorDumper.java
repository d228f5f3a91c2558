/*
 * Times each task through queueing, start and finish, and logs a warning and a StrictMode
 * slow-call note when a task waits or runs longer than the executor's limits. createFutureTask
 * stamps the queue time and wraps the work in an InstrumentedTask, whose run calls beforeExecute
 * and afterExecute around the work. The same TaskInfo object is updated in place at each stage.
 * When instrumentation is on, a lock-guarded set holds queued and running tasks, and a bounded
 * ring keeps the recently finished ones.
 */
package com.google.android.clockwork.common.concurrent;

import android.os.SystemClock;
import android.support.annotation.VisibleForTesting;
import android.support.v4.util.CircularArray;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.concurrent.Callable;

import javax.annotation.concurrent.GuardedBy;

/**
 * A configurable class that tracks tasks on an executor and emits log messages and a StrictMode
 * slow call note if ones are running slowly or queued for too long.
 * <ul>
 * <li>Logs all tasks on DEBUG/VERBOSE level.
 * <li>Logs slow/queued tasks always at WARN level.
 * </ul>
 *
 * The thresholds for what should be slow or queued too long are configured based on the purpose of
 * the executor.
 */
public class ExecutorDumper {

  /** List of slow runnables that StrictMode will ignore. */
  private static final String[] WHITELISTED_STRICT_MODE_SLOW_RUNNABLES = {
    "CueCardManager.buildVoiceActionsAndLauncherItems"
  };

  /**
   * One monitor guards both task collections; the timing fields on TaskInfo are written without
   * it.
   */
  private final Object mLock = new Object();

  /** Keeps the set of unfinished tasks. Only used when task history is kept. */
  @GuardedBy("mLock")
  private final LinkedHashSet<TaskInfo> mUnfinishedTasks = new LinkedHashSet<>();

  /** Keeps a circular buffer of the last 200 finished tasks */
  @GuardedBy("mLock")
  private final CircularArray<TaskInfo> mFinishedTasks = new CircularArray<>();

  /** Whether to record task history */
  private final boolean mInstrument;
  /** Maximum time to queue before warning. Use -1 to disable. */
  private final long mMaxQueueTimeMs;
  /** Maximum time to run before warning. Use -1 to disable. */
  private final long mMaxExecutionTimeMs;

  /**
   * Creates a dumper.
   *
   * @param instrument whether to keep track of {@link TaskInfo}s of all completed/queued tasks
   * @param maxQueueTimeMs maximum time executor is allowed to queue for before we generate warnings
   *        and a StrictMode violation, -1 for ignore
   * @param maxExecutionTimeMs maximum time a task is allowed to take before we generate warnings
   *        and a StrictMode violation, -1 for ignore
   */
  public ExecutorDumper(boolean instrument, long maxQueueTimeMs, long maxExecutionTimeMs) {
    // Limits are compared with strictly-greater, so a task exactly at the limit is not flagged.
    // Any value of -1 or lower turns the check off.
    mInstrument = instrument;
    mMaxQueueTimeMs = maxQueueTimeMs;
    mMaxExecutionTimeMs = maxExecutionTimeMs;
  }

  /** Called before executing a tasks on a thread */
  public void beforeExecute(TaskInfo task) {
    // Only stamps the start time and checks the queue delay. The task stays in the unfinished set
    // until afterExecute.
    recordExecuteTime(task);
  }

  /** Called after executing a tasks on a thread */
  public void afterExecute(TaskInfo task) {
    // The finish time is stamped and the execution check runs before the history branch, so slow
    // tasks are reported whether or not history is kept.
    recordFinishTime(task);
    if (mInstrument) {
      // Drop the oldest finished tasks so that at most 200 recently finished tasks are kept.
      synchronized (mLock) {
        // Passing the same TaskInfo object that recordQueuedTime added is what lets this removal
        // find it.
        mUnfinishedTasks.remove(task);
        // Example: with 200 stored tasks this removes 200 - 200 + 1 = 1 from the front, and the
        // add brings the count back to 200.
        mFinishedTasks.removeFromStart(mFinishedTasks.size() - 200 + 1);
        mFinishedTasks.addLast(task);
      }
    }
  }

  /**
   * Wraps the given {@link Runnable} in a {@link Future} while recording the lifecycle of the task.
   * Use this method to implement a {@link ThreadPoolExecutor#newTaskFor} call. Make sure to call
   * {@link #beforeExecute} and {@link #afterExecute} when executing the {@link Future} for complete
   * instrumentation.
   *
   * @param executorName used for human legible instrumentation
   * @return a wrapped {@link Future}
   */
  public <V> InstrumentedTask<V> createFutureTask(String executorName, Runnable runnable, V value) {
    // The queue time is stamped when the task is built, so the delay measured later covers all the
    // time before a worker picks it up.
    TaskInfo taskInfo = recordQueuedTime(executorName, runnable);

    return new InstrumentedTask<V>(this, runnable, value, taskInfo);
  }

  /**
   * Wraps the given {@link Callable} in a {@link Future} while recording the lifecycle of the task.
   * Use this method to implement a {@link ThreadPoolExecutor#newTaskFor} call. Make sure to call
   * {@link #beforeExecute} and {@link #afterExecute} when executing the {@link Future} for complete
   * instrumentation.
   *
   * @param executorName used for human legible instrumentation
   * @return a wrapped {@link Future}
   */
  public <V> InstrumentedTask<V> createFutureTask(String executorName, Callable<V> callable) {
    TaskInfo taskInfo = recordQueuedTime(executorName, callable);

    return new InstrumentedTask<V>(this, callable, taskInfo);
  }

  /**
   * Helper to create a {@link TaskInfo} for the given object, noting the queue time, and optionally
   * adding it to the list of unfinished tasks. Make sure to call {@link #beforeExecute} and
   * {@link #afterExecute} to finish recording the lifecycle.
   */
  private TaskInfo recordQueuedTime(String executorName, Object runnable) {
    final TaskInfo taskInfo;

    // Tasks that are CwNamed supply their own label. Others fall back to toString, which throws
    // NullPointerException if the runnable is null.
    if (runnable instanceof CwNamed) {
      taskInfo = new TaskInfo(executorName, ((CwNamed) runnable).getName(), SystemClock.uptimeMillis());
    } else {
      taskInfo = new TaskInfo(executorName, runnable.toString(), SystemClock.uptimeMillis());
    }

    // start the task
    if (mInstrument) {
      synchronized (mLock) {
        // Only instrumented dumpers keep references to tasks that are still pending.
        mUnfinishedTasks.add(taskInfo);
      }
    }

    if (Executors.isVerboseLogging()) {
      Log.v("CwExecutors", "Queueing: " + taskInfo.taskName + " on " + taskInfo.executorName);
    }

    return taskInfo;
  }

  /** Notes the execution time, checks if the task is queued too long, and enforces strict mode */
  private TaskInfo recordExecuteTime(TaskInfo taskInfo) {
    boolean dumpTaskInfo = false;

    final long uptimeMillis = SystemClock.uptimeMillis();
    taskInfo.executedUptimeMillis = uptimeMillis;

    // Example: queued at 1000 and started at 1300 gives 300 ms. With a limit of 200 that is
    // flagged; with -1 it never is.
    long millisQueued = uptimeMillis - taskInfo.queuedUptimeMillis;
    boolean longQueue =
        mMaxQueueTimeMs > -1 && millisQueued > mMaxQueueTimeMs;

    if (longQueue) {
      dumpTaskInfo = true;
      // The slow flag stays on the TaskInfo, so "(Slow)" appears in every later printout of it.
      taskInfo.slow = true;
    }

    // Each start is printed only under verbose logging, but a delayed start is always printed at
    // warn level with a marker.
    if (Executors.isVerboseLogging() || dumpTaskInfo) {
      StringBuilder info = new StringBuilder();
      printTaskInfo(info, uptimeMillis, taskInfo);

      if (!dumpTaskInfo) {
        Log.v("CwExecutors", info.toString());
      } else {
        info.append(" DELAYED!!!");
        Log.w("CwExecutors", info.toString());
      }
    }

    // The whitelist suppresses only the StrictMode note; the warning log above has already been
    // written.
    if (dumpTaskInfo && !isInSlowWhitelist(taskInfo)) {
      CwStrictMode.noteSlowCall(
          "Delayed task "
              + taskInfo.taskName
              + " queued for "
              + millisQueued
              + "ms on "
              + taskInfo.executorName);
    }

    return taskInfo;
  }

  /** Notes the finished time, checks if the task ran too long, and enforces strict mode */
  private void recordFinishTime(TaskInfo taskInfo) {
    boolean dumpTaskInfo = false;

    final long uptimeMillis = SystemClock.uptimeMillis();
    taskInfo.finishedUptimeMillis = uptimeMillis;

    // Example: started at 5000 and finished at 5250 gives 250 ms. That exceeds a 200 ms limit but
    // not a 60000 ms one.
    long millisExecuted = uptimeMillis - taskInfo.executedUptimeMillis;
    boolean slowExecution =
        mMaxExecutionTimeMs > -1 && millisExecuted > mMaxExecutionTimeMs;

    if (slowExecution) {
      dumpTaskInfo = true;
      taskInfo.slow = true;
    }

    // Finish lines use debug level, while start lines use verbose, so debug logging alone shows
    // only completions.
    if (Executors.isDebugLogging() || dumpTaskInfo) {
      StringBuilder info = new StringBuilder();
      printTaskInfo(info, uptimeMillis, taskInfo);

      if (!dumpTaskInfo) {
        Log.d("CwExecutors", info.toString());
      } else {
        Log.w("CwExecutors", info.toString());
      }
    }

    if (dumpTaskInfo && !isInSlowWhitelist(taskInfo)) {
      CwStrictMode.noteSlowCall(
          "Slow task "
              + taskInfo.taskName
              + " took "
              + millisExecuted
              + "ms on "
              + taskInfo.executorName
              + " executor");
    }
  }

  /**
   * A linear scan that compares the whole task name for equality. A null taskName matches nothing.
   */
  private static boolean isInSlowWhitelist(TaskInfo taskInfo) {
    for (int i = 0; i < WHITELISTED_STRICT_MODE_SLOW_RUNNABLES.length; i++) {
      if (WHITELISTED_STRICT_MODE_SLOW_RUNNABLES[i].equals(taskInfo.taskName)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Pretty prints a {@link TaskInfo}. The timing information format depends on the state of the task
   * at the time when the task info is printed.
   */
  private static void printTaskInfo(StringBuilder info, long uptime, TaskInfo taskInfo) {

    // The stage is chosen by which timestamps are above -1, checked from the latest stage to the
    // earliest.
    if (taskInfo.finishedUptimeMillis > -1) {
      long queuedMillis = taskInfo.executedUptimeMillis - taskInfo.queuedUptimeMillis;
      long executedMillis = taskInfo.finishedUptimeMillis - taskInfo.executedUptimeMillis;
      // "%-9s" pads the label to nine characters and "%5s" right-aligns each duration, for example
      // "Finished  Q:    12 E:   340 name".
      info.append(
          String.format(
              "%-9s Q: %5s E: %5s %s",
              "Finished", queuedMillis, executedMillis, taskInfo.taskName));
    } else {
      if (taskInfo.executedUptimeMillis > -1) {
        long queuedMillis = taskInfo.executedUptimeMillis - taskInfo.queuedUptimeMillis;
        long executedMillis = uptime - taskInfo.executedUptimeMillis;
        info.append(
            String.format(
                "%-9s Q: %5s E: %5s %s",
                "Executing", queuedMillis, executedMillis, taskInfo.taskName));
      } else {
        // The task has not started yet, so the queue time runs up to now and the execution column
        // shows "-".
        long queuedMillis = uptime - taskInfo.queuedUptimeMillis;
        info.append(
            String.format("%-9s Q: %5s E: %5s %s", "Queueing", queuedMillis, "-", taskInfo.taskName));
      }
    }

    if (taskInfo.cancelled) {
      info.append(" (Cancelled)");
    }
    if (taskInfo.slow) {
      info.append(" (Slow)");
    }
    // Each entry ends with a newline so that several entries can be joined.
    info.append("\n");
  }

  /** Returns the array implementing the buffer of done tasks */
  @VisibleForTesting
  CircularArray<TaskInfo> getFinishedTasksForTesting() {
    synchronized (mLock) {
      return mFinishedTasks;
    }
  }

  /** Returns the list of unfinished tasks. Only useful with task history. */
  @VisibleForTesting
  LinkedHashSet<TaskInfo> getTasksForTesting() {
    synchronized (mLock) {
      return mUnfinishedTasks;
    }
  }

  /** Creates a dumper for testing that doesn't keep track of {@link TaskInfo}s */
  @VisibleForTesting
  public static ExecutorDumper newDumperForTest() {
    return newDumperForTest(false);
  }

  /** Creates a dumper for testing that optionally keeps track of {@link TaskInfo}s */
  @VisibleForTesting
  public static ExecutorDumper newDumperForTest(boolean instrument) {
    // Both limits are -1, so test dumpers never warn or note slow calls; only verbose and debug
    // logging still print.
    return new ExecutorDumper(instrument, -1, -1);
  }

}
