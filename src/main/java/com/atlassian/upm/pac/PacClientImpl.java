/*
 * Passes lookups by key, and by key and version, to the marketplace client's plugin API. It checks
 * the persisted disabled setting first on every call, so a change to that setting takes effect at
 * once.
 */
package com.atlassian.upm.pac;

import com.atlassian.marketplace.client.api.Plugins;
import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmSettings;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.pac.MarketplaceClientFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Asks the marketplace client; answers none while {@link UpmSettings#PAC_DISABLED} is set.
 */
public class PacClientImpl implements PacClient
{
    private final MarketplaceClientFactory clientFactory;
    private final SysPersisted sysPersisted;

    public PacClientImpl(MarketplaceClientFactory clientFactory, SysPersisted sysPersisted)
    {
        this.clientFactory = checkNotNull(clientFactory, "clientFactory");
        this.sysPersisted = checkNotNull(sysPersisted, "sysPersisted");
    }

    public Option<Plugin> getAvailablePlugin(String key)
    {
        // While the setting is on, the marketplace is not contacted at all. The client is fetched
        // from the factory on every call rather than held.
        return isDisabled() ? Option.none(Plugin.class) : plugins().getByKey(key);
    }

    public Option<Plugin> getAvailablePluginVersion(String key, String version)
    {
        return isDisabled() ? Option.none(Plugin.class) : plugins().getByKeyAndVersion(key, version);
    }

    private boolean isDisabled()
    {
        return sysPersisted.is(UpmSettings.PAC_DISABLED);
    }

    private Plugins plugins()
    {
        return clientFactory.getMarketplaceClient().plugins();
    }
}
