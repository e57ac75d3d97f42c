package com.atlassian.upm.schedule;

import org.joda.time.Duration;

/**
 * Runs the plug-in's background work: registered jobs, triggered by their class, and one-off
 * runnables.
 */
public interface UpmScheduler
{
    /**
     * The only mode, used by triggerJob callers.
     */
    enum RunMode
    {
        TRIGGERED_BY_USER
    }

    /**
     * Makes the job available to {@link #triggerJob}.
     */
    void registerJob(UpmScheduledJob job);

    /**
     * Runs the registered job of this class soon.
     */
    void triggerJob(Class<? extends UpmScheduledJob> jobClass, RunMode runMode);

    /**
     * Runs the task once, after the delay.
     */
    void triggerRunnable(Runnable task, Duration delay, String name);

    /**
     * Returns when the jobs and runnables triggered so far have finished.
     */
    void waitForTriggeredJobs();
}
