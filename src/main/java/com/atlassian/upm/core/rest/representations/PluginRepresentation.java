/*
 * Carries a plugin's key to and from JSON in the REST resources.
 */
package com.atlassian.upm.core.rest.representations;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A plugin as the plug-in's REST resources show it.
 */
public class PluginRepresentation
{
    @JsonProperty private final String key;

    /**
     * Jackson builds instances through this constructor, so JSON without a key fails with a
     * NullPointerException.
     */
    @JsonCreator
    public PluginRepresentation(@JsonProperty("key") String key)
    {
        this.key = checkNotNull(key, "key");
    }

    public String getKey()
    {
        return key;
    }
}
