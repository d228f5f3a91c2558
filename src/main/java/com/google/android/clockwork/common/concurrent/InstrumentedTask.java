/*
 * A FutureTask that reports its start and finish to an optional ExecutorDumper, runs registered
 * listeners on completion, and hands unchecked failures from the wrapped work to the thread's
 * uncaught exception handler. run calls beforeExecute, then FutureTask.run, which triggers done on
 * completion, and finally afterExecute. done marks cancellation on the TaskInfo, reports failures,
 * and only then fires the listeners.
 */
package com.google.android.clockwork.common.concurrent;

import android.support.annotation.VisibleForTesting;
import android.util.Log;

import com.google.common.util.concurrent.ExecutionList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import javax.annotation.Nullable;

/**
 * A {@link FutureTask} that is aware of its {@link ExecutorDumper} and handles book keeping on
 * starting and finishing tasks. In addition, the task records some basic stats about time spent
 * queued and running.
 */
@SuppressWarnings("JdkObsolete")
class InstrumentedTask<V> extends FutureTask<V>
    implements ListenableFuture<V>, Callable<V> {
  /**
   * Holds listeners until done calls execute; listeners added after that run immediately.
   */
  private final ExecutionList mExecutionList = new ExecutionList();
  @Nullable private final ExecutorDumper mDumper;
  private final Object mTaskDelegateForToString;
  @Nullable private final TaskInfo mTaskInfo;

  /**
   * Create with a Runnable.
   */
  InstrumentedTask(
      @Nullable ExecutorDumper dumper,
      Runnable runnable,
      V result,
      @Nullable TaskInfo taskInfo) {
    super(runnable, result);
    mDumper = dumper;
    mTaskDelegateForToString = runnable;
    mTaskInfo = taskInfo;
  }

  /**
   * Create with a Callable.
   */
  InstrumentedTask(@Nullable ExecutorDumper dumper, Callable<V> callable,
      @Nullable TaskInfo taskInfo) {
    super(callable);
    mDumper = dumper;
    mTaskDelegateForToString = callable;
    mTaskInfo = taskInfo;
  }

  /** Note the name for this task */
  @Override
  public String toString() {
    return mTaskDelegateForToString.toString();
  }

  /** Update {@link TaskInfo} and invoke the {@code FutureTask} implementation */
  @Override
  public void run() {
    // A null dumper skips all timing; a null TaskInfo is passed through unchanged.
    if (mDumper != null) {
      mDumper.beforeExecute(mTaskInfo);
    }

    try {
      super.run();
    } finally {
      // Runs after done() has already propagated any exception.
      if (mDumper != null) {
        mDumper.afterExecute(mTaskInfo);
      }
    }
  }

  /** Update {@link TaskInfo} and handles exceptions. (Invoked upon task completion.) */
  @Override
  protected void done() {
    // A task cancelled before completion is marked so that dumps show "(Cancelled)".
    if (mTaskInfo != null && isCancelled()) {
      mTaskInfo.cancelled = true;
    }

    // Failures are logged and handed to the handler before listeners run.
    maybePropagateException();
    mExecutionList.execute();
  }

  @Override
  public void addListener(Runnable listener, Executor exec) {
    mExecutionList.add(listener, exec);
  }

  /**
   * For a {@code FutureTask}, any exception thrown by the wrapped {@link Callable} is caught and
   * stored in the {@link Future} and not sent to the {@code Thread.UncaughtExceptionHandler}.
   * Hence we call {@code get()} here to retrieve the exception (if there is one) and hand unchecked
   * ones to the uncaught exception handler.
   */
  private void maybePropagateException() {
    try {
      // When this runs from done the future is already complete, so this does not block, and an
      // interrupt cannot abort the check.
      Uninterruptibles.getUninterruptibly(this);
    } catch (CancellationException e) {
    } catch (ExecutionException ee) {
      // The cause is unwrapped so that the next method can keep checked exceptions out of the
      // report.
      maybePropagateException(ee.getCause());
    } catch (RuntimeException | Error re) {
      maybePropagateException(re);
    }
  }

  private void maybePropagateException(Throwable t) {
    // Checked exceptions stay reachable only through get; only RuntimeException and Error are
    // logged and passed on.
    if (t instanceof RuntimeException || t instanceof Error) {
      String errorMessage = "Unchecked exception running task: " + mTaskDelegateForToString;
      Log.e("CwExecutors", errorMessage, t);
      Thread currentThread = Thread.currentThread();
      Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
          currentThread.getUncaughtExceptionHandler();
      if (uncaughtExceptionHandler != null) {
        // The original throwable is wrapped in a RuntimeException whose message names the task, so
        // the handler sees which task failed.
        uncaughtExceptionHandler.uncaughtException(
            currentThread,
            new RuntimeException(errorMessage, t));
      }
    }
  }

  /** Runs the task and returns its result, so it can be used as a {@link Callable}. */
  @Override
  public V call() throws Exception {
    // Runs synchronously on the caller's thread; get then returns the result or throws
    // ExecutionException or CancellationException.
    run();
    return get();
  }

  /** Returns the {@link TaskInfo} associated with the underlying task, for testing only. */
  @Nullable
  @VisibleForTesting
  public TaskInfo getTaskInfoForTest() {
    return mTaskInfo;
  }
}
