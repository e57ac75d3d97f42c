package com.atlassian.upm.mac;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.upm.api.license.entity.PluginLicense;

/**
 * Acts on the plugin licences embedded in the host's licences when those change.
 */
public interface HostLicenseUpdatedHandler
{
    /**
     * On demand, enables and installs, in the background, the plugins that the host licences embed.
     */
    void handleUpdatedHostLicense();

    /**
     * Records the host licence to compare the current ones with; null when there was none.
     */
    void updateCopyOfPreviousHostLicense(ProductLicense previousHostLicense);

    /**
     * The current embedded licences that differ from those of the recorded previous host licence:
     * all of them when none is recorded.
     */
    Iterable<PluginLicense> getChangedEmbeddedPluginLicenses();
}
