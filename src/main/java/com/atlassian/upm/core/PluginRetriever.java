/*
 * Finds host plugins through the plugin accessor and wraps each one with the plugin factory.
 */
package com.atlassian.upm.core;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.upm.api.util.Option;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Looks up the host's installed plugins.
 */
public class PluginRetriever
{
    private final PluginAccessor pluginAccessor;
    private final PluginFactory pluginFactory;

    public PluginRetriever(PluginAccessor pluginAccessor, PluginFactory pluginFactory)
    {
        this.pluginAccessor = checkNotNull(pluginAccessor, "pluginAccessor");
        this.pluginFactory = checkNotNull(pluginFactory, "pluginFactory");
    }

    public Option<Plugin> getPlugin(String key)
    {
        com.atlassian.plugin.Plugin plugin = pluginAccessor.getPlugin(key);
        // An unknown key, for which the accessor returns null, gives an empty option instead of a
        // null.
        return plugin == null ? Option.none(Plugin.class) : Option.some(pluginFactory.createPlugin(plugin));
    }

    public Iterable<Plugin> getPlugins()
    {
        // Iterables.transform is lazy, so the list is copied at once. Wrappers are then built only
        // once, and later iteration does not see plugins that come or go afterwards.
        return ImmutableList.copyOf(Iterables.transform(pluginAccessor.getPlugins(), new Function<com.atlassian.plugin.Plugin, Plugin>()
        {
            public Plugin apply(com.atlassian.plugin.Plugin plugin)
            {
                return pluginFactory.createPlugin(plugin);
            }
        }));
    }
}
