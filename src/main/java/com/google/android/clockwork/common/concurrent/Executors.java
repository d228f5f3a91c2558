/*
 * Builds one shared set of executors: user, daemon, background, serial async-task and UI. Each is
 * wrapped in an InstrumentedExecutor with its own ExecutorDumper limits. initializeWatchExecutors
 * builds the instance and installs it in the INSTANCE supplier, which must happen before callers
 * fetch it. The static logging checks read the "CwExecutors" tag, and ExecutorDumper consults them
 * for every task.
 */
package com.google.android.clockwork.common.concurrent;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.clockwork.common.io.Dumpable;
import com.google.android.clockwork.common.os.BuildUtils;
import com.google.android.clockwork.common.suppliers.InitializableSupplier;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.concurrent.GuardedBy;

/**
 * Provides common executors that should be used when possible to avoid spawning a huge number of
 * threads.
 *
 * <ul>
 *   <li>UI: a wrapper around the main thread {@link Handler}.
 *   <li>User: for tasks that directly impact the user experience.
 *   <li>Background: for background tasks that are not latency sensitive.
 *   <li>AsyncTask: executes background tasks serially.
 *   <li>Daemon: for long-running tasks.
 * </ul>
 */
public final class Executors implements IExecutors {

  /**
   * Fixed when the class loads. isInstrumenting can also become true through the log level.
   */
  private static final boolean INSTRUMENTING = !BuildUtils.IS_USER_BUILD;
  /**
   * 60000 ms, the execution limit for background tasks.
   */
  private static final long BACKGROUND_MAX_EXECUTION_TIME_MS = TimeUnit.MINUTES.toMillis(1);

  /** The default Supplier for an Executors. */
  public static final InitializableSupplier<IExecutors> INSTANCE = new InitializableSupplier<>();

  private final SharedThreadPools mPools;

  /** Executor on the user pool for tasks that directly impact the user experience. */
  private final InstrumentedExecutor mUserExecutor;

  /** Executor backed by a cached thread pool for long-running tasks. */
  private final InstrumentedExecutor mDaemonExecutor;

  /** Executor on the background pool for tasks that are not latency sensitive. */
  private final InstrumentedExecutor mBackgroundExecutor;

  /** Executor on the background pool that executes tasks serially. */
  private final InstrumentedExecutor mAsyncTaskExecutor;

  /** Executor that runs tasks on the main thread. */
  private final InstrumentedExecutor mUiExecutor;

  /** Guards {@link #mDumpables}, which holds weak references to registered {@link Dumpable}s. */
  private final Object mDumpablesLock = new Object();

  @GuardedBy("mDumpablesLock")
  private final Map<String, WeakReference<Dumpable>> mDumpables = new TreeMap<>();

  private final Handler mMainHandler = new Handler(Looper.getMainLooper());

  /** Creates an {@link Executors} for the watch form factor with {@code cpuCount} cores. */
  public Executors(int cpuCount) {
    // The user and background executors draw on pools from one SharedThreadPools object, so the
    // AsyncTask and BG executors share threads.
    mPools = new SharedThreadPools(cpuCount);
    // No queue limit and a 200 ms execution limit.
    mUserExecutor = new InstrumentedExecutor("User",
        new PooledThreadPoolExecutor(cpuCount, mPools.getUserPool()),
        new ExecutorDumper(isInstrumenting(), -1L, 200L));
    // Priority 10 = THREAD_PRIORITY_BACKGROUND
    ExecutorService daemonThreadPool = java.util.concurrent.Executors.newCachedThreadPool(
        new NamedThreadFactory("Daemon", 10, CwStrictMode.LAX_POLICY));
    // Both limits are -1, so long-running daemon tasks are never flagged.
    mDaemonExecutor = new InstrumentedExecutor("Daemon",
        daemonThreadPool,
        new ExecutorDumper(isInstrumenting(), -1L, -1L));
    // BG and AsyncTask wrap the same background pool and differ in the int argument:
    // Integer.MAX_VALUE here and 1 for AsyncTask, which the field comment describes as serial.
    mBackgroundExecutor = new InstrumentedExecutor("BG",
        new PooledThreadPoolExecutor(Integer.MAX_VALUE, mPools.getBackgroundPool()),
        new ExecutorDumper(isInstrumenting(), -1L,
            BACKGROUND_MAX_EXECUTION_TIME_MS));
    mAsyncTaskExecutor = new InstrumentedExecutor("AsyncTask",
        new PooledThreadPoolExecutor(1, mPools.getBackgroundPool()),
        new ExecutorDumper(isInstrumenting(), -1L, 200L));
    // Work runs through the main-looper Handler, and the tightest execution limit, 50 ms, applies.
    mUiExecutor = new InstrumentedExecutor("UI", new UiThreadExecutor(mMainHandler),
        new ExecutorDumper(isInstrumenting(), -1L, 50L));
  }

  /** Initializes Executors from the {@link Supplier}. */
  public static void initializeWatchExecutors() {
    // Defaults to one core; the two product identifiers checked below get 2.
    int cpuCount = 1;
    if (TextUtils.equals(Build.PRODUCT, "nemo") || TextUtils.equals(Build.PRODUCT, "tetra")) {
      cpuCount = 2;
    }
    ((InitializableSupplier<IExecutors>) Supplier.getInstance()).init(new Executors(cpuCount));
  }

  /**
   * Whether instrumentation should take place. True on non-user builds and when verbose logging
   * is enabled for the "CwExecutors" tag.
   */
  /* package */ static boolean isInstrumenting() {
    // Each dumper reads this once when the constructor builds it, so later log-level changes do
    // not turn task history on or off for existing executors.
    return Log.isLoggable("CwExecutors", Log.VERBOSE) || INSTRUMENTING;
  }

  /** Whether debug messages should be logged */
  /* package */ static boolean isDebugLogging() {
    // Gates the per-task finish lines in ExecutorDumper.
    return Log.isLoggable("CwExecutors", Log.DEBUG);
  }

  /** Whether verbose messages should be logged */
  /* package */ static boolean isVerboseLogging() {
    return Log.isLoggable("CwExecutors", Log.VERBOSE);
  }

  /**
   * A supplier of executors instances.
   *
   * @deprecated Use {@link Executors#INSTANCE} instead.
   */
  @Deprecated
  public static final class Supplier {
    /**
     * The private constructor prevents instances; only the static accessor is used.
     */
    private Supplier() { }

    @SuppressWarnings("deprecation")
    public static final InitializableSupplier<IExecutors> getInstance() {
      // Returns the same object as INSTANCE, so both paths see whatever initializeWatchExecutors
      // installed.
      return Executors.INSTANCE;
    }
  }


}
