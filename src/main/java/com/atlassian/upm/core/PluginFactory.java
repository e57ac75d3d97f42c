/*
 * Wraps host plugins in the plug-in's own view, handing each wrapper the shared plugin accessor.
 */
package com.atlassian.upm.core;

import com.atlassian.plugin.PluginAccessor;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Makes the plug-in's {@link Plugin} views of the host's plugins.
 */
public class PluginFactory
{
    private final PluginAccessor pluginAccessor;

    public PluginFactory(PluginAccessor pluginAccessor)
    {
        this.pluginAccessor = checkNotNull(pluginAccessor, "pluginAccessor");
    }

    public Plugin createPlugin(com.atlassian.plugin.Plugin plugin)
    {
        // Each call builds a new wrapper; nothing is cached.
        return new PluginImpl(plugin, pluginAccessor);
    }
}
