// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.api;

import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.upm.api.util.Option;

public interface Plugins
{
    /**
     * The plugin with its current version.
     */
    Option<Plugin> getByKey(String pluginKey);

    /**
     * The plugin with the given version.
     */
    Option<Plugin> getByKeyAndVersion(String pluginKey, String version);

    boolean isLicenseTokenValid(String pluginKey, String token);
}
