package com.atlassian.upm;

import com.atlassian.upm.spi.PluginControlHandler;
import com.google.common.collect.ImmutableList;

/**
 * Holds the plugin control handlers that the host and other plugins hand in.
 */
public class PluginControlHandlerRegistry
{
    private final Iterable<PluginControlHandler> handlers;

    public PluginControlHandlerRegistry(Iterable<PluginControlHandler> handlers)
    {
        // Copied once, so later changes to the given iterable do not show here. A null handler
        // fails at construction.
        this.handlers = ImmutableList.copyOf(handlers);
    }

    public Iterable<PluginControlHandler> getHandlers()
    {
        return handlers;
    }
}
