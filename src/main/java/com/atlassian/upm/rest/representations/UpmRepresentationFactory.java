package com.atlassian.upm.rest.representations;

import com.atlassian.marketplace.client.model.PluginPermission;

/**
 * Makes the representations that the plug-in's REST resources answer with.
 */
public class UpmRepresentationFactory
{
    /**
     * The permission must not be null. Only its key is carried over.
     */
    public PluginPermissionRepresentation createPluginPermissionRepresentation(PluginPermission permission)
    {
        return new PluginPermissionRepresentation(permission.getKey());
    }
}
