/*
 * Builds PluginRequest values, turning a user key into the host's user profile at the time of the
 * call.
 */
package com.atlassian.upm.request;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Makes plugin requests for the host's users.
 */
public class PluginRequestFactory
{
    private final UserManager userManager;

    public PluginRequestFactory(UserManager userManager)
    {
        this.userManager = checkNotNull(userManager, "userManager");
    }

    public PluginRequest getPluginRequest(UserKey userKey, String pluginKey, String pluginName, DateTime timestamp,
        Option<String> message)
    {
        // Whatever the profile lookup returns, including null, goes into the request as is, since
        // PluginRequest checks only the key and the message.
        return new PluginRequest(pluginKey, pluginName, userManager.getUserProfile(userKey), timestamp, message);
    }
}
