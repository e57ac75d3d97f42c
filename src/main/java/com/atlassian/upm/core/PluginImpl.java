/*
 * Adapts a host plugin to the plug-in's Plugin view. Most answers are read from the wrapped plugin
 * at each call; enablement is asked of the accessor.
 */
package com.atlassian.upm.core;

import com.atlassian.plugin.PluginAccessor;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A {@link Plugin} over the host's plugin.
 */
class PluginImpl implements Plugin
{
    static final String JSON_CONNECT_DESCRIPTOR = "atlassian-connect.json";
    static final String LICENSING_ENABLED_PARAM = "atlassian-licensing-enabled";

    private final com.atlassian.plugin.Plugin plugin;
    private final PluginAccessor pluginAccessor;

    PluginImpl(com.atlassian.plugin.Plugin plugin, PluginAccessor pluginAccessor)
    {
        this.plugin = checkNotNull(plugin, "plugin");
        this.pluginAccessor = checkNotNull(pluginAccessor, "pluginAccessor");
    }

    public String getKey()
    {
        return plugin.getKey();
    }

    public String getName()
    {
        return plugin.getName();
    }

    public String getVersion()
    {
        return plugin.getVersion();
    }

    public boolean isEnabled()
    {
        // Asks the accessor by key at each call rather than the wrapped object, so the result
        // reflects the host's current state.
        return pluginAccessor.isPluginEnabled(plugin.getKey());
    }

    public boolean isEnabledByDefault()
    {
        return plugin.isEnabledByDefault();
    }

    public boolean isJsonConnect()
    {
        // A plugin counts as JSON Connect when it carries a resource named atlassian-connect.json.
        return plugin.getResource(JSON_CONNECT_DESCRIPTOR) != null;
    }

    public boolean usesLicensing()
    {
        // A missing parameter gives parseBoolean(null), which is false; "TRUE" in any case counts
        // as true.
        return Boolean.parseBoolean(plugin.getParameters().get(LICENSING_ENABLED_PARAM));
    }
}
