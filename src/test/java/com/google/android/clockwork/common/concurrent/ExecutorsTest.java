/*
 * Tests the single install of the watch executors, InstrumentedExecutor's pending and finished
 * task records in ExecutorDumper, and PooledThreadPoolExecutor's limit on tasks running at once.
 * mPool collects the runnables handed to a delegate, so each test decides when they run. The
 * history test runs them inline instead.
 */
package com.google.android.clockwork.common.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExecutorsTest {

    /** A pool that runs nothing until told. */
    private final List<Runnable> mPool = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the installed instance so that each test starts with none.
        Executors.INSTANCE.clearInstance();
    }

    @Test
    public void initializeWatchExecutors_installsOneExecutors() {
        Executors.initializeWatchExecutors();

        // A second install throws IllegalStateException.
        assertThrows(IllegalStateException.class, Executors::initializeWatchExecutors);
    }

    @Test
    public void instrumentedExecutor_runsOnItsDelegate_andMarksASlowTaskInItsHistory() {
        // With these arguments, the assertions below show an 80 ms task marked slow and an instant
        // one not.
        ExecutorDumper dumper = new ExecutorDumper(true, -1, 50);
        InstrumentedExecutor executor = new InstrumentedExecutor("Test", mPool::add, dumper);
        List<String> ran = new ArrayList<>();

        executor.execute(() -> ran.add("quick"));
        executor.execute(() -> {
            // Moves Robolectric's clock forward inside the task, so the task takes 80 ms of
            // uptime.
            ShadowSystemClock.advanceBy(Duration.ofMillis(80));
            ran.add("slow");
        });
        assertTrue(ran.isEmpty());
        // Tasks are recorded as pending when submitted, before the delegate runs them.
        assertEquals(2, dumper.getTasksForTesting().size());
        mPool.forEach(Runnable::run);

        assertEquals(List.of("quick", "slow"), ran);
        assertEquals(2, dumper.getFinishedTasksForTesting().size());
        TaskInfo quick = dumper.getFinishedTasksForTesting().get(0);
        TaskInfo slow = dumper.getFinishedTasksForTesting().get(1);
        assertEquals("Test", quick.executorName);
        assertFalse(quick.slow);
        assertTrue(slow.slow);
        // The finish time is read after the task's clock advance, so it equals the current uptime.
        assertEquals(SystemClock.uptimeMillis(), slow.finishedUptimeMillis);
        // Finished tasks leave the pending record.
        assertTrue(dumper.getTasksForTesting().isEmpty());
    }

    @Test
    public void dumperHistory_keepsTheLast200Tasks() {
        ExecutorDumper dumper = ExecutorDumper.newDumperForTest(true);
        InstrumentedExecutor executor = new InstrumentedExecutor("Test", Runnable::run, dumper);

        // Runs 250 tasks inline; the history keeps only 200 of them.
        for (int i = 0; i < 250; i++) {
            executor.execute(() -> { });
        }

        assertEquals(200, dumper.getFinishedTasksForTesting().size());
    }

    @Test
    public void pooledExecutor_runsNoMoreTasksAtOnceThanItsLimit() {
        // With a limit of 2 and 5 tasks, only 2 reach the delegate at first. Each one that
        // finishes hands over the next, so the pool stays at 2 until the queue drains, and order
        // is kept.
        PooledThreadPoolExecutor executor = new PooledThreadPoolExecutor(2, mPool::add);
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            int task = i;
            executor.execute(() -> ran.add(task));
        }
        assertEquals(2, mPool.size());

        mPool.remove(0).run();
        assertEquals(2, mPool.size());
        while (!mPool.isEmpty()) {
            mPool.remove(0).run();
        }
        assertEquals(List.of(0, 1, 2, 3, 4), ran);
    }

    @Test
    public void pooledExecutor_withOne_runsTasksInOrder_oneAtATime() {
        // A limit of 1 hands tasks over one at a time, in submission order.
        PooledThreadPoolExecutor executor = new PooledThreadPoolExecutor(1, mPool::add);
        List<Integer> ran = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            int task = i;
            executor.execute(() -> ran.add(task));
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(1, mPool.size());
            mPool.remove(0).run();
        }
        assertEquals(List.of(0, 1, 2), ran);
    }
}
