package com.atlassian.upm.request;

import java.util.Map;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.upm.api.util.Option;

/**
 * The users' requests for plugins.
 */
public interface PluginRequestStore
{
    Iterable<PluginRequest> getRequests();

    Iterable<PluginRequest> getRequests(String pluginKey);

    /**
     * None when that user has no request for the plugin.
     */
    Option<PluginRequest> getRequest(String pluginKey, UserKey userKey);

    /**
     * The requests grouped by plugin key, most requested plugin first, skipping {@code start}
     * plugins and keeping at most {@code max}; null means from the first, and all.
     */
    Map<String, Iterable<PluginRequest>> getRequestsByPlugin(Integer max, Integer start);

    /**
     * Drops the requests of every user for this plugin.
     */
    void removeRequests(String pluginKey);
}
