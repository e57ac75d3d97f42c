// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;

/**
 * A plugin listed on the marketplace, with one of its versions.
 */
public final class Plugin
{
    private final String pluginKey;
    private final String name;
    private final PluginVersion version;
    private final Option<Pricing> pricing;

    Plugin(String pluginKey, String name, PluginVersion version, Option<Pricing> pricing)
    {
        this.pluginKey = pluginKey;
        this.name = name;
        this.version = version;
        this.pricing = pricing;
    }

    public String getPluginKey()
    {
        return pluginKey;
    }

    public String getName()
    {
        return name;
    }

    public PluginVersion getVersion()
    {
        return version;
    }
}
