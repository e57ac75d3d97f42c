package com.atlassian.upm.notification;

/**
 * Notifies admins of plugins that need a manual update. The install service takes it unused.
 */
public interface ManualUpdateRequiredNotificationService
{
}
