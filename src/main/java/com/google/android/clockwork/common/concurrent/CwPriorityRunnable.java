/*
 * Runs a wrapped task after applying a strict mode policy and a fixed thread priority, then puts
 * back the thread's previous priority and name, even if the task throws. getName gives a label for
 * logs and prefers the wrapped task's own name when it has one.
 */
package com.google.android.clockwork.common.concurrent;

/**
 * A Runnable which sets the thread priority on the current thread before running the enclosed
 * runnable.
 *
 * <p>Also enforces the given strict mode policy before running.
 */
public class CwPriorityRunnable implements CwRunnable {

  private final Runnable mRunnable;
  private final int mPriority;
  private final CwStrictMode.Policy mPolicy;

  private static final CwStrictMode.Policy DEFAULT_POLICY = new CwStrictMode.Policy(null);

  CwPriorityRunnable(Runnable runnable, int priority, CwStrictMode.Policy policy) {
    mRunnable = runnable;
    mPriority = priority;
    mPolicy = policy;
  }

  @Override
  public void run() {
    // Remember the thread's name and priority so they can be restored afterwards.
    Thread currentThread = Thread.currentThread();
    String threadName = currentThread.getName();
    int myTid = android.os.Process.myTid();
    // The priority is read before anything changes so that the finally block can restore it.
    // Without this, a pooled thread would keep this task's priority for the work that follows.
    int currentPriority = android.os.Process.getThreadPriority(myTid);
    try {
      mPolicy.enforce();
      android.os.Process.setThreadPriority(mPriority);
      mRunnable.run();
    } finally {
      android.os.Process.setThreadPriority(currentPriority);
      // The name is restored because the wrapped task may rename the thread while it runs.
      Thread.currentThread().setName(threadName);
    }
  }

  @Override
  public String getName() {
    // If the enclosed object is an CwRunnable, pull its name, otherwise, compose a name from this
    // object and toString of the enclosed runnable.
    if (!(mRunnable instanceof CwRunnable)) {
      // A null wrapped runnable shows as "null" instead of throwing.
      return "CwPriorityRunnable[" + mRunnable + "]";
    } else {
      return ((CwRunnable) mRunnable).getName();
    }
  }
}
