/*
 * Holds the permission key that UpmRepresentationFactory copies from a marketplace permission.
 */
package com.atlassian.upm.rest.representations;

public class PluginPermissionRepresentation
{
    private final String key;

    public PluginPermissionRepresentation(String key)
    {
        this.key = key;
    }

    public String getKey()
    {
        return key;
    }
}
