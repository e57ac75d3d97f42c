/*
 * Looks a plugin key up in the host licences, in the order the provider gives them, and turns the
 * first match into a plugin licence through the entity factory.
 */
package com.atlassian.upm.license.internal;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.plugin.Plugin;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.google.common.collect.Iterables;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Finds plugin licences in the host's licences.
 */
public class PluginLicenseRepository
{
    private final HostLicenseProvider hostLicenseProvider;
    private final LicenseEntityFactory licenseEntityFactory;

    public PluginLicenseRepository(HostLicenseProvider hostLicenseProvider, LicenseEntityFactory licenseEntityFactory)
    {
        this.hostLicenseProvider = checkNotNull(hostLicenseProvider, "hostLicenseProvider");
        this.licenseEntityFactory = checkNotNull(licenseEntityFactory, "licenseEntityFactory");
    }

    /**
     * The licence that the first host licence embedding the plugin gives it; none when no host
     * licence embeds it.
     */
    public Option<PluginLicense> getPluginLicense(String pluginKey)
    {
        for (ProductLicense hostLicense : hostLicenseProvider.getHostApplicationLicense())
        {
            // Matching is exact, by equals, on the keys the provider returns for this host
            // licence.
            if (Iterables.contains(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense), pluginKey))
            {
                // No installed plugin is passed and the key is also given as the plugin name. The
                // licence's terms come from the host licence alone.
                return Option.some(licenseEntityFactory.getPluginLicense(hostLicense, pluginKey,
                    Option.none(Plugin.class), pluginKey, true));
            }
        }
        return Option.none(PluginLicense.class);
    }
}
