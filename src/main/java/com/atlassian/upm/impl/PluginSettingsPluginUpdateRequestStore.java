/*
 * Marks plugins for update in the host's global plugin settings, keyed by plugin key only, so a
 * request outlives version changes until reset.
 */
package com.atlassian.upm.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.PluginUpdateRequestStore;
import com.atlassian.upm.core.Plugin;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Keeps update requests in the host's global plugin settings, one entry per plugin key.
 */
public class PluginSettingsPluginUpdateRequestStore implements PluginUpdateRequestStore
{
    /**
     * Entries look like
     * com.atlassian.upm.impl.PluginSettingsPluginUpdateRequestStore:update-requested:my.plugin.
     */
    private static final String KEY_PREFIX = PluginSettingsPluginUpdateRequestStore.class.getName() + ":update-requested:";

    private final PluginSettingsFactory pluginSettingsFactory;

    public PluginSettingsPluginUpdateRequestStore(PluginSettingsFactory pluginSettingsFactory)
    {
        this.pluginSettingsFactory = checkNotNull(pluginSettingsFactory, "pluginSettingsFactory");
    }

    public void requestPluginUpdate(Plugin plugin)
    {
        // Requesting twice overwrites the same entry.
        pluginSettingsFactory.createGlobalSettings().put(KEY_PREFIX + plugin.getKey(), Boolean.TRUE.toString());
    }

    public boolean isPluginUpdateRequested(Plugin plugin)
    {
        // Any stored value counts as a request, not only "true".
        return pluginSettingsFactory.createGlobalSettings().get(KEY_PREFIX + plugin.getKey()) != null;
    }

    public void resetPluginUpdateRequest(Plugin plugin)
    {
        // Removes the entry, so a later check returns false.
        pluginSettingsFactory.createGlobalSettings().remove(KEY_PREFIX + plugin.getKey());
    }
}
