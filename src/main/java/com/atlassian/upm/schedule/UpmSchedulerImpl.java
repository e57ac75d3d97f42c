/*
 * Jobs and one-off runnables all end in triggerRunnable, which schedules a wrapped task on a
 * single-thread executor and keeps its future so waitForTriggeredJobs can block on it. With one
 * thread, tasks run one at a time in order of due time.
 */
package com.atlassian.upm.schedule;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import com.google.common.util.concurrent.Futures;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkArgument;

/**
 * Runs triggered work on one background thread. A task that fails is logged.
 */
public class UpmSchedulerImpl implements UpmScheduler
{
    private static final Logger log = LoggerFactory.getLogger(UpmSchedulerImpl.class);

    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Keyed by the job's runtime class, so registering a second job of the same class replaces the
     * first.
     */
    private final Map<Class<? extends UpmScheduledJob>, UpmScheduledJob> jobs = new ConcurrentHashMap<>();
    private final Queue<Future<?>> triggered = new ConcurrentLinkedQueue<>();

    public void registerJob(UpmScheduledJob job)
    {
        jobs.put(job.getClass(), job);
    }

    public void triggerJob(Class<? extends UpmScheduledJob> jobClass, RunMode runMode)
    {
        UpmScheduledJob job = jobs.get(jobClass);
        // Fails at once, in the caller, when no job of that class was registered.
        checkArgument(job != null, "No job registered of %s", jobClass.getName());
        triggerRunnable(() -> job.execute(runMode), Duration.ZERO, jobClass.getName());
    }

    public void triggerRunnable(Runnable task, Duration delay, String name)
    {
        // Finished futures are dropped on each trigger, so the queue holds only work still
        // pending.
        triggered.removeIf(Future::isDone);
        triggered.add(executor.schedule(() ->
        {
            try
            {
                task.run();
            }
            catch (RuntimeException e)
            {
                log.error("Scheduled task " + name + " failed", e);
            }
        }, delay.getMillis(), TimeUnit.MILLISECONDS));
    }

    public void waitForTriggeredJobs()
    {
        // Polls until the queue is empty, so work triggered while waiting, such as a cleanup a
        // running task schedules, is waited for too.
        for (Future<?> task = triggered.poll(); task != null; task = triggered.poll())
        {
            Futures.getUnchecked(task);
        }
    }

    /**
     * Stops the background thread; triggered work that has not run yet is dropped.
     */
    public void destroy()
    {
        executor.shutdownNow();
    }
}
