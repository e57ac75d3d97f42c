/*
 * Works out which marketplace permissions a JSON Connect plugin's update would add. It collects
 * the permission keys of the installed version as the marketplace lists it, then keeps each of the
 * update's permissions whose key is not among them.
 */
package com.atlassian.upm;

import com.atlassian.marketplace.client.model.PluginPermission;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.pac.PacClient;
import com.google.common.collect.ImmutableList;

import java.util.HashSet;
import java.util.Set;

/**
 * Rules about plugins listed on the marketplace.
 */
public final class MarketplacePlugins
{
    private MarketplacePlugins()
    {
    }

    /**
     * The permissions of a JSON Connect plugin's update whose keys the installed version, as the
     * marketplace lists it, does not have. Empty for any other plugin.
     */
    public static Iterable<PluginPermission> getUpdateIncreasingScopes(
        Option<com.atlassian.marketplace.client.model.Plugin> update, Plugin installed, PacClient pacClient)
    {
        ImmutableList.Builder<PluginPermission> added = ImmutableList.builder();
        // Plugins that are not JSON Connect get an empty list without any marketplace call.
        if (installed.isJsonConnect())
        {
            Set<String> installedKeys = new HashSet<String>();
            // Every listing returned for the installed key and version adds its keys to one set.
            for (com.atlassian.marketplace.client.model.Plugin version : pacClient.getAvailablePluginVersion(installed.getKey(), installed.getVersion()))
            {
                for (PluginPermission permission : version.getVersion().getDeployment().getPermissions())
                {
                    installedKeys.add(permission.getKey());
                }
            }
            // An empty update option skips this loop, so the result is empty.
            for (com.atlassian.marketplace.client.model.Plugin plugin : update)
            {
                for (PluginPermission permission : plugin.getVersion().getDeployment().getPermissions())
                {
                    // Only keys are compared: installed keys read and write against an update with
                    // read, write and admin yield just admin.
                    if (!installedKeys.contains(permission.getKey()))
                    {
                        added.add(permission);
                    }
                }
            }
        }
        return added.build();
    }
}
