package com.atlassian.upm.core.install;

import com.atlassian.upm.spi.PluginInstallHandler;
import com.google.common.collect.ImmutableList;

/**
 * Holds the plugin install handlers that the host and other plugins hand in, in the order given.
 */
public class ConnectPluginInstallHandlerRegistryImpl
{
    private final Iterable<PluginInstallHandler> handlers;

    public ConnectPluginInstallHandlerRegistryImpl(Iterable<PluginInstallHandler> handlers)
    {
        // Order is kept: install uses the first handler that accepts, so order decides which one
        // wins. A null handler fails here.
        this.handlers = ImmutableList.copyOf(handlers);
    }

    public Iterable<PluginInstallHandler> getHandlers()
    {
        return handlers;
    }
}
