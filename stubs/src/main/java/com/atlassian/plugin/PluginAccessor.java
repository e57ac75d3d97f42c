// Stand-in for the host's plugin system, written for this project from its callers: not the host's library.
package com.atlassian.plugin;

import java.util.Collection;

public interface PluginAccessor
{
    /**
     * The installed plugin with this key, or null.
     */
    Plugin getPlugin(String key);

    Collection<Plugin> getPlugins();

    boolean isPluginEnabled(String key);
}
