/*
 * Holds what is logged when users' requests for a plugin are fulfilled by an install.
 */
package com.atlassian.upm.analytics.event;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A requested plugin was installed.
 */
public class PluginRequestCompletedAnalyticsEvent
{
    private final String pluginKey;
    private final String pluginVersion;
    private final int requestCount;

    public PluginRequestCompletedAnalyticsEvent(String pluginKey, String pluginVersion, int requestCount)
    {
        this.pluginKey = checkNotNull(pluginKey, "pluginKey");
        // Only the key is required; a null version prints as "null".
        this.pluginVersion = pluginVersion;
        this.requestCount = requestCount;
    }

    @Override
    public String toString()
    {
        // Gives, for example, "plugin request completed: my.key 1.0, 2 request(s)".
        return "plugin request completed: " + pluginKey + " " + pluginVersion + ", " + requestCount + " request(s)";
    }
}
