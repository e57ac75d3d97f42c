package com.atlassian.upm.notification;

/**
 * Keeps the plugin request notifications up to date. The install service takes it unused.
 */
public interface PluginRequestNotificationChecker
{
}
