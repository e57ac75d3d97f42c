/*
 * Immutable value for one plugin request. The constructor rejects a null plugin key or message,
 * while name, user and timestamp are stored as given and may be null. An absent message is
 * Option.none, not null.
 */
package com.atlassian.upm.request;

import com.atlassian.sal.usercompatibility.UserProfile;
import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A user's request that a plugin be installed.
 */
public class PluginRequest
{
    private final String pluginKey;
    private final String pluginName;
    /**
     * Profile as it was looked up when the request was built; PluginRequestFactory passes the
     * lookup result through unchecked.
     */
    private final UserProfile user;
    private final DateTime timestamp;
    private final Option<String> message;

    public PluginRequest(String pluginKey, String pluginName, UserProfile user, DateTime timestamp, Option<String> message)
    {
        this.pluginKey = checkNotNull(pluginKey, "pluginKey");
        this.pluginName = pluginName;
        this.user = user;
        this.timestamp = timestamp;
        this.message = checkNotNull(message, "message");
    }

    public String getPluginKey()
    {
        return pluginKey;
    }

    public String getPluginName()
    {
        return pluginName;
    }

    public UserProfile getUser()
    {
        return user;
    }

    public DateTime getTimestamp()
    {
        return timestamp;
    }

    public Option<String> getMessage()
    {
        return message;
    }
}
