// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;

public final class PluginSummary
{
    private final String pluginKey;
    private final Option<Pricing> pricing;

    PluginSummary(String pluginKey, Option<Pricing> pricing)
    {
        this.pluginKey = pluginKey;
        this.pricing = pricing;
    }
}
