/*
 * Jackson builds instances through the annotated constructors, matching each JSON property by its
 * @JsonProperty name; the nested user object carries only a user key. A property absent from the
 * JSON leaves its field null.
 */
package com.atlassian.upm.request.rest.representations;

import java.util.Date;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A plugin request as JSON, the form in which requests are stored.
 */
public class PluginRequestRepresentation
{
    private final String pluginKey;
    private final String pluginName;
    /**
     * Jackson reads a JSON number here as milliseconds since the epoch.
     */
    private final Date timestamp;
    /**
     * Only the user key is kept; the store looks up the rest of the profile each time it reads
     * requests.
     */
    private final UserProfileRepresentation user;

    @JsonCreator
    public PluginRequestRepresentation(@JsonProperty("pluginKey") String pluginKey,
        @JsonProperty("pluginName") String pluginName,
        @JsonProperty("timestamp") Date timestamp,
        @JsonProperty("user") UserProfileRepresentation user)
    {
        this.pluginKey = pluginKey;
        this.pluginName = pluginName;
        this.timestamp = timestamp;
        this.user = user;
    }

    public String getPluginKey()
    {
        return pluginKey;
    }

    public String getPluginName()
    {
        return pluginName;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public UserProfileRepresentation getUser()
    {
        return user;
    }

    public static class UserProfileRepresentation
    {
        private final String userKey;

        @JsonCreator
        public UserProfileRepresentation(@JsonProperty("userKey") String userKey)
        {
            this.userKey = userKey;
        }

        public String getUserKey()
        {
            return userKey;
        }
    }
}
