package com.atlassian.upm.license.internal.event;

/**
 * Publishes plugin licence events. The services that take it hand it on unused.
 */
public class PluginLicenseEventPublisherRegistry
{
}
