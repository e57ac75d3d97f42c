// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.google.common.collect.ImmutableList;

public final class VersionDeployment
{
    private final Iterable<PluginPermission> permissions;

    VersionDeployment(Iterable<PluginPermission> permissions)
    {
        this.permissions = ImmutableList.copyOf(permissions);
    }

    public Iterable<PluginPermission> getPermissions()
    {
        return permissions;
    }
}
