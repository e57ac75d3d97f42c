package com.atlassian.upm.license.internal;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.extras.api.ProductLicenseSource;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The host's licences as its licence source gives them. A host licence embeds the plugins whose
 * keys its property {@value #EMBEDDED_PLUGINS} lists, comma-separated.
 */
public class HostLicenseProviderImpl implements HostLicenseProvider
{
    public static final String EMBEDDED_PLUGINS = "embeddedPlugins";

    private final ProductLicenseSource licenseSource;

    public HostLicenseProviderImpl(ProductLicenseSource licenseSource)
    {
        this.licenseSource = checkNotNull(licenseSource, "licenseSource");
    }

    public Iterable<ProductLicense> getHostApplicationLicense()
    {
        return licenseSource.getProductLicenses();
    }

    public Iterable<String> getEmbeddedPluginKeys(ProductLicense hostLicense)
    {
        // A missing property gives no keys. Blanks and spaces around keys are dropped, so " a, ,b
        // " gives a and b. Duplicates are kept: "a,a" gives a twice.
        return Splitter.on(',').trimResults().omitEmptyStrings()
            .split(Strings.nullToEmpty(hostLicense.getProperty(EMBEDDED_PLUGINS)));
    }
}
