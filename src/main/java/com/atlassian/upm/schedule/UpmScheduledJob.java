package com.atlassian.upm.schedule;

import com.atlassian.upm.schedule.UpmScheduler.RunMode;

/**
 * A job that the {@link UpmScheduler} runs when it is triggered.
 */
public interface UpmScheduledJob
{
    /**
     * Runs on the scheduler's thread. runMode tells the job how the run was triggered.
     */
    void execute(RunMode runMode);
}
