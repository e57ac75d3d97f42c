package com.atlassian.upm.schedule;

import org.joda.time.Duration;

/**
 * A simple implementation for use in tests.
 * 
 * Currently only allows one single-use task to be run at a time.
 */
public class MockUpmScheduler implements UpmScheduler
{
    /**
     * Null means no task is waiting. At most one task is held at a time.
     */
    private Runnable triggeredTask;

    /**
     * Returns whether a runnable is waiting to be run.
     */
    public boolean hasJob()
    {
        return triggeredTask != null;
    }

    public void registerJob(final UpmScheduledJob job)
    {
    }

    @Override
    public void triggerJob(final Class<? extends UpmScheduledJob> jobClass, final RunMode runMode)
    {
        throw new IllegalStateException();
    }

    public void triggerRunnable(final Runnable task, Duration delay, String name)
    {
        // The delay and name are ignored. A second task arriving before the first has run is
        // rejected, not queued.
        if (triggeredTask != null)
        {
            throw new IllegalStateException("MockUpmScheduler can only handle one task");
        }
        triggeredTask = task;
    }

    /**
     * Run a waiting job, if any.
     *
     * Multiple jobs will only run if {@link #hasJob()} is checked and this method
     * is called repeatedly. Any new jobs started after a single call to this
     * method will <em>not</em> be run.
     */
    @Override
    public void waitForTriggeredJobs()
    {
        if (triggeredTask != null)
        {
            final Runnable task = triggeredTask;
            // Cleared before running so the task can schedule a follow-up without tripping the
            // one-task check. That follow-up waits for the next call.
            triggeredTask = null;
            task.run();
        }
    }
}
