package com.atlassian.upm.pac;

import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.upm.api.util.Option;

/**
 * Looks plugins up on the marketplace.
 */
public interface PacClient
{
    /**
     * The plugin with its current marketplace version.
     */
    Option<Plugin> getAvailablePlugin(String key);

    /**
     * The plugin at the given version instead of its current one.
     */
    Option<Plugin> getAvailablePluginVersion(String key, String version);
}
