/*
 * Wraps the plugin an install handler returns; the constructor rejects null, so getPlugin never
 * returns null.
 */
package com.atlassian.upm.spi;

import com.atlassian.plugin.Plugin;

import static com.google.common.base.Preconditions.checkNotNull;

public class PluginInstallResult
{
    private final Plugin plugin;

    public PluginInstallResult(Plugin plugin)
    {
        this.plugin = checkNotNull(plugin, "plugin");
    }

    public Plugin getPlugin()
    {
        return plugin;
    }
}
