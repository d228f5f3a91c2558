/*
 * Creates threads from the JDK default factory, each running its task inside a CwPriorityRunnable
 * so that the policy and priority apply on the new thread. Every thread gets the same fixed name.
 */
package com.google.android.clockwork.common.concurrent;

import com.google.common.base.Preconditions;

import java.util.concurrent.ThreadFactory;

/**
 * A thread factory which creates threads with a passed name and priority.
 *
 * <p>The factory also accepts a strictMode policy which is enforced when the created thread starts
 * running.
 */
public class NamedThreadFactory implements ThreadFactory {

  private final ThreadFactory defaultFactory = java.util.concurrent.Executors.defaultThreadFactory();
  private final String mName;
  private final int mPriority;
  private final CwStrictMode.Policy mPolicy;

  public NamedThreadFactory(String name, int priority, CwStrictMode.Policy policy) {
    mName = Preconditions.checkNotNull(name, "Name must not be null");
    mPriority = priority;
    mPolicy = policy;
  }

  @Override
  public Thread newThread(Runnable runnable) {
    Thread thread = defaultFactory.newThread(new CwPriorityRunnable(runnable, mPriority, mPolicy));
    // All threads from one factory share this name. CwPriorityRunnable restores it after its task
    // finishes, so a rename made by the task does not stick.
    thread.setName(mName);
    return thread;
  }
}
