/*
 * Checks that UpmSchedulerImpl runs a registered job when triggered by its class, passing the job
 * the run mode, and that waitForTriggeredJobs also waits for a runnable delayed by 200 ms.
 */
package com.atlassian.upm.schedule;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.atlassian.upm.schedule.UpmScheduler.RunMode;
import com.google.common.collect.ImmutableList;

import org.joda.time.Duration;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class UpmSchedulerImplTest
{
    /**
     * A CopyOnWriteArrayList, so additions made on any thread are seen by the assertion.
     */
    private final List<Object> ran = new CopyOnWriteArrayList<>();

    @Test
    public void triggeredJobRunsByItsClassAndDelayedRunnableIsAwaited()
    {
        UpmSchedulerImpl scheduler = new UpmSchedulerImpl();
        scheduler.registerJob(new Job());
        scheduler.triggerRunnable(() -> ran.add("delayed"), Duration.millis(200), "delayed");
        scheduler.triggerJob(Job.class, RunMode.TRIGGERED_BY_USER);

        scheduler.waitForTriggeredJobs();

        // The delayed runnable is triggered first but is expected to run after the job because of
        // its 200 ms delay.
        assertEquals(ImmutableList.of(RunMode.TRIGGERED_BY_USER, "delayed"), ran);
        scheduler.destroy();
    }

    private class Job implements UpmScheduledJob
    {
        public void execute(RunMode runMode)
        {
            ran.add(runMode);
        }
    }
}
