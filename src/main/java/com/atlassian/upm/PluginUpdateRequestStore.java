package com.atlassian.upm;

import com.atlassian.upm.core.Plugin;

/**
 * Remembers which plugins a user has asked to have updated.
 */
public interface PluginUpdateRequestStore
{
    void requestPluginUpdate(Plugin plugin);

    /**
     * True from a request until that plugin's request is reset.
     */
    boolean isPluginUpdateRequested(Plugin plugin);

    void resetPluginUpdateRequest(Plugin plugin);
}
