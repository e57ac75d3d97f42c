// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;

import java.net.URI;

public final class PluginVersion
{
    private final String version;
    private final AddonType addonType;
    private final Links links;
    private final VersionDeployment deployment;
    private final boolean deployable;
    private final MarketplaceType marketplaceType;

    PluginVersion(String version, AddonType addonType, Links links, VersionDeployment deployment, boolean deployable,
                  MarketplaceType marketplaceType)
    {
        this.version = version;
        this.addonType = addonType;
        this.links = links;
        this.deployment = deployment;
        this.deployable = deployable;
        this.marketplaceType = marketplaceType;
    }

    public String getVersion()
    {
        return version;
    }

    public AddonType getAddonType()
    {
        return addonType;
    }

    public Links getLinks()
    {
        return links;
    }

    public VersionDeployment getDeployment()
    {
        return deployment;
    }

    /**
     * The link to the plugin's installable file; none for a plugin that runs remotely.
     */
    public Option<URI> getBinaryUri()
    {
        return links.get("binary");
    }
}
