// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableList;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builders of the marketplace model.
 */
public final class ModelBuilders
{
    private ModelBuilders()
    {
    }

    public static PluginBuilder plugin()
    {
        return new PluginBuilder();
    }

    public static PluginVersionBuilder pluginVersion()
    {
        return new PluginVersionBuilder();
    }

    public static LinksBuilder links()
    {
        return new LinksBuilder();
    }

    public static VersionDeploymentBuilder versionDeployment()
    {
        return new VersionDeploymentBuilder();
    }

    public static PluginSummaryBuilder pluginSummary()
    {
        return new PluginSummaryBuilder();
    }

    public static PricingBuilder pricing()
    {
        return new PricingBuilder();
    }

    public static PricingItemBuilder pricingItem()
    {
        return new PricingItemBuilder();
    }

    public static PricingRoleBuilder pricingRole()
    {
        return new PricingRoleBuilder();
    }

    public static class PluginBuilder
    {
        private String pluginKey;
        private String name;
        private PluginVersion version;
        private Option<Pricing> pricing = Option.none(Pricing.class);

        public PluginBuilder pluginKey(String pluginKey)
        {
            this.pluginKey = pluginKey;
            return this;
        }

        public PluginBuilder name(String name)
        {
            this.name = name;
            return this;
        }

        public PluginBuilder version(PluginVersion version)
        {
            this.version = version;
            return this;
        }

        public PluginBuilder pricing(Option<Pricing> pricing)
        {
            this.pricing = pricing;
            return this;
        }

        public Plugin build()
        {
            return new Plugin(pluginKey, name, version, pricing);
        }
    }

    public static class PluginVersionBuilder
    {
        private String version;
        private AddonType addonType;
        private final LinksBuilder links = new LinksBuilder();
        private VersionDeployment deployment = versionDeployment().build();
        private boolean deployable;
        private MarketplaceType marketplaceType;

        public PluginVersionBuilder version(String version)
        {
            this.version = version;
            return this;
        }

        public PluginVersionBuilder addonType(AddonType addonType)
        {
            this.addonType = addonType;
            return this;
        }

        public PluginVersionBuilder links(Links links)
        {
            this.links.links.putAll(links.links);
            return this;
        }

        public PluginVersionBuilder addLink(String rel, URI uri)
        {
            links.put(rel, uri);
            return this;
        }

        public PluginVersionBuilder binaryUri(Option<URI> binaryUri)
        {
            for (URI uri : binaryUri)
            {
                links.put("binary", uri);
            }
            return this;
        }

        public PluginVersionBuilder deployment(VersionDeployment deployment)
        {
            this.deployment = deployment;
            return this;
        }

        public PluginVersionBuilder deployable(boolean deployable)
        {
            this.deployable = deployable;
            return this;
        }

        public PluginVersionBuilder marketplaceType(MarketplaceType marketplaceType)
        {
            this.marketplaceType = marketplaceType;
            return this;
        }

        public PluginVersion build()
        {
            return new PluginVersion(version, addonType, links.build(), deployment, deployable, marketplaceType);
        }
    }

    public static class LinksBuilder
    {
        private final Map<String, URI> links = new LinkedHashMap<String, URI>();

        public LinksBuilder put(String rel, URI uri)
        {
            links.put(rel, uri);
            return this;
        }

        public Links build()
        {
            return new Links(links);
        }
    }

    public static class VersionDeploymentBuilder
    {
        private Iterable<PluginPermission> permissions = ImmutableList.of();

        public VersionDeploymentBuilder permissions(Iterable<PluginPermission> permissions)
        {
            this.permissions = permissions;
            return this;
        }

        public VersionDeployment build()
        {
            return new VersionDeployment(permissions);
        }
    }

    public static class PluginSummaryBuilder
    {
        private String pluginKey;
        private Option<Pricing> pricing = Option.none(Pricing.class);

        public PluginSummaryBuilder pluginKey(String pluginKey)
        {
            this.pluginKey = pluginKey;
            return this;
        }

        public PluginSummaryBuilder pricing(Option<Pricing> pricing)
        {
            this.pricing = pricing;
            return this;
        }

        public PluginSummary build()
        {
            return new PluginSummary(pluginKey, pricing);
        }
    }

    public static class PricingBuilder
    {
        private Iterable<PricingItem> items = ImmutableList.of();
        private Option<PricingRole> role = Option.none(PricingRole.class);

        public PricingBuilder items(Iterable<PricingItem> items)
        {
            this.items = items;
            return this;
        }

        public PricingBuilder role(Option<PricingRole> role)
        {
            this.role = role;
            return this;
        }

        public Pricing build()
        {
            return new Pricing(items, role);
        }
    }

    public static class PricingItemBuilder
    {
        private String licenseType;
        private int unitCount;
        private float usdAmount;
        private String saleType;
        private boolean enterprise;
        private LicenseEditionType editionType = LicenseEditionType.getDefault();

        public PricingItemBuilder licenseType(String licenseType)
        {
            this.licenseType = licenseType;
            return this;
        }

        public PricingItemBuilder unitCount(int unitCount)
        {
            this.unitCount = unitCount;
            return this;
        }

        public PricingItemBuilder usdAmount(float usdAmount)
        {
            this.usdAmount = usdAmount;
            return this;
        }

        public PricingItemBuilder saleType(String saleType)
        {
            this.saleType = saleType;
            return this;
        }

        public PricingItemBuilder enterprise(boolean enterprise)
        {
            this.enterprise = enterprise;
            return this;
        }

        public PricingItemBuilder editionType(LicenseEditionType editionType)
        {
            this.editionType = editionType;
            return this;
        }

        public PricingItem build()
        {
            return new PricingItem(licenseType, unitCount, usdAmount, saleType, enterprise, editionType);
        }
    }

    public static class PricingRoleBuilder
    {
        private String singularName;
        private String pluralName;

        public PricingRoleBuilder singularName(String singularName)
        {
            this.singularName = singularName;
            return this;
        }

        public PricingRoleBuilder pluralName(String pluralName)
        {
            this.pluralName = pluralName;
            return this;
        }

        public PricingRole build()
        {
            return new PricingRole(singularName, pluralName);
        }
    }
}
