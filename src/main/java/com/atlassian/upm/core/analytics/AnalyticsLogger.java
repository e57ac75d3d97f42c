/*
 * Writes each event's toString() at info level, prefixed "analytics: ".
 */
package com.atlassian.upm.core.analytics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes analytics events to the log.
 */
public class AnalyticsLogger
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsLogger.class);

    public void log(Object event)
    {
        // The {} placeholder leaves formatting to SLF4J, which skips it when info is off.
        log.info("analytics: {}", event);
    }
}
