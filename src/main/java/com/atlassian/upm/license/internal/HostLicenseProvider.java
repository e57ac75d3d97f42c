package com.atlassian.upm.license.internal;

import com.atlassian.extras.api.ProductLicense;

/**
 * The host application's licences, and the plugin licences embedded in them.
 */
public interface HostLicenseProvider
{
    Iterable<ProductLicense> getHostApplicationLicense();

    /**
     * The keys of the plugins that the given host licence embeds.
     */
    Iterable<String> getEmbeddedPluginKeys(ProductLicense hostLicense);
}
