// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

/**
 * A permission (scope) that a plugin version asks for.
 */
public class PluginPermission
{
    private final String key;

    public PluginPermission(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
