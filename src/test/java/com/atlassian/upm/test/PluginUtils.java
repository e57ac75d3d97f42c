/*
 * Builds Marketplace plugin and plugin-summary models for tests, identified by plugin key. The
 * public factories differ only in the flags they pass down: whether pricing is attached, whether
 * the version is deployable, and which marketplace type it carries. Summaries are produced by
 * mapping each key through createDummyPluginSummary and wrapping the results in a Page. Requested
 * pricing comes from PricingUtils.makeDummyPricing, so the license types and unit counts given
 * here decide which pricing items exist.
 */
package com.atlassian.upm.test;

import com.atlassian.marketplace.client.api.Page;
import com.atlassian.marketplace.client.model.MarketplaceType;
import com.atlassian.marketplace.client.model.ModelBuilders.PluginBuilder;
import com.atlassian.marketplace.client.model.ModelBuilders.PluginSummaryBuilder;
import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.marketplace.client.model.PluginSummary;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.google.common.base.Function;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.net.URI;

import static com.atlassian.marketplace.client.model.AddonType.PLUGINS_3;
import static com.atlassian.marketplace.client.model.MarketplaceType.FREE;
import static com.atlassian.marketplace.client.model.ModelBuilders.plugin;
import static com.atlassian.marketplace.client.model.ModelBuilders.pluginSummary;
import static com.atlassian.marketplace.client.model.ModelBuilders.pluginVersion;
import static com.atlassian.upm.api.util.Option.some;
import static com.atlassian.upm.impl.CollectionUtils.immutableListOf;
import static com.atlassian.upm.test.PricingUtils.makeDummyPricing;

public class PluginUtils
{
    /**
     * One summary per key, none priced; the null license-type array is never read because
     * withPricing is false.
     */
    public static Page<PluginSummary> makePluginSummaries(String... pluginKey)
    {
        return makePluginSummary(immutableListOf(pluginKey), false, null);
    }

    /**
     * A single-key page whose summary carries pricing; types and unitCounts go straight to
     * makeDummyPricing, so PricingUtils decides which items result.
     */
    public static Page<PluginSummary> makePluginSummaryWithPricing(String pluginKey, LicenseType[] types, int... unitCounts)
    {
        return makePluginSummary(ImmutableList.of(pluginKey), true, types, unitCounts);
    }

    private static Page<PluginSummary> makePluginSummary(Iterable<String> pluginKeys, final boolean withPricing, final LicenseType[] types, final int... unitCounts)
    {
        return Page.<PluginSummary>fromItems(Iterables.transform(pluginKeys, toPluginSummary(withPricing, types, unitCounts)));
    }

    /**
     * The captured flags and arrays are shared by every key the function is applied to, so all
     * summaries in a page get identical pricing.
     */
    private static Function<String, PluginSummary> toPluginSummary(final boolean withPricing, final LicenseType[] types, final int... unitCounts)
    {
        return new Function<String, PluginSummary>()
        {
            public PluginSummary apply(String pluginKey)
            {
                return createDummyPluginSummary(pluginKey, withPricing, types, unitCounts);
            }
        };
    }

    /**
     * Deployable FREE plugin with no pricing; the null types array is not read because pricing is
     * off.
     */
    public static Plugin makePluginWithoutPricing(String pluginKey)
    {
        return makePlugin(pluginKey, false, FREE, null);
    }

    /**
     * Same as makePluginWithoutPricing except the version is marked non-deployable; it still has a
     * binary URI.
     */
    public static Plugin makeNonDeployablePlugin(String pluginKey)
    {
        return makePlugin(pluginKey, false, false, FREE, null);
    }

    /**
     * Unlike makePlugin, this version has no binary URI; it has a descriptor link and the
     * PLUGINS_3 add-on type instead, is non-deployable and carries no pricing.
     */
    public static Plugin makeRemotePlugin(String pluginKey)
    {
        final PluginBuilder builder = plugin().pluginKey(pluginKey);
        builder.version(pluginVersion()
                .deployable(false)
                .marketplaceType(FREE)
                .addLink("descriptor", URI.create("http://descriptor"))
                .addonType(PLUGINS_3)
                .build());
        return builder.build();
    }

    public static Plugin makePluginWithPricing(String pluginKey, LicenseType[] types, int... unitCounts)
    {
        return makePlugin(pluginKey, true, FREE, types, unitCounts);
    }

    public static Plugin makePluginWithMarketplaceType(String pluginKey, MarketplaceType type)
    {
        return makePlugin(pluginKey, false, type, null);
    }

    /**
     * Fixes deployable to true; makePluginWithoutPricing, makePluginWithPricing and
     * makePluginWithMarketplaceType all route through here.
     */
    private static Plugin makePlugin(String pluginKey, boolean withPricing, MarketplaceType type,
                                     LicenseType[] types, int... unitCounts)
    {
        return makePlugin(pluginKey, true, withPricing, type, types, unitCounts);
    }

    /**
     * Every plugin built here gets one version with the same binary URI, so plugins differ only by
     * key, pricing, marketplace type and deployability.
     */
    private static Plugin makePlugin(String pluginKey, boolean deployable, boolean withPricing, MarketplaceType type,
                                     LicenseType[] types, int... unitCounts)
    {
        final PluginBuilder builder = plugin().pluginKey(pluginKey);
        if (withPricing)
        {
            builder.pricing(some(makeDummyPricing(types, unitCounts)));
        }
        builder.version(pluginVersion()
                .deployable(deployable)
                .marketplaceType(type)
                .binaryUri(some(URI.create("http://path/to/somewhere")))
                .build());
        return builder.build();
    }

    /**
     * Summaries get pricing at most; unlike makePlugin, no version is attached.
     */
    private static PluginSummary createDummyPluginSummary(String pluginKey, boolean withPricing, LicenseType[] types,
                                                          int... unitCounts)
    {
        PluginSummaryBuilder builder = pluginSummary().pluginKey(pluginKey);
        if (withPricing)
        {
            builder.pricing(some(makeDummyPricing(types, unitCounts)));
        }
        return builder.build();
    }
}
