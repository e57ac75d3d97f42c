// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.impl;

import com.atlassian.marketplace.client.MarketplaceClient;
import com.atlassian.marketplace.client.MpacException;
import com.atlassian.marketplace.client.api.Plugins;
import com.atlassian.marketplace.client.model.AddonType;
import com.atlassian.marketplace.client.model.ModelBuilders.PluginVersionBuilder;
import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.marketplace.client.model.PluginPermission;
import com.atlassian.marketplace.client.model.PluginVersion;
import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import static com.atlassian.marketplace.client.model.ModelBuilders.plugin;
import static com.atlassian.marketplace.client.model.ModelBuilders.pluginVersion;
import static com.atlassian.marketplace.client.model.ModelBuilders.versionDeployment;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A marketplace client that answers from a JSON catalogue at a URI (file: or http:), read at each
 * question. The catalogue maps each plugin key to its name, the licence tokens the marketplace
 * accepts for it, and its versions, newest first:
 * <pre>
 * {"com.example.addon": {"name": "Example", "licenseTokens": ["token1"],
 *     "versions": [{"version": "1.1", "addonType": "PLUGINS_3",
 *                   "links": {"descriptor": "http://example.com/atlassian-connect.json"},
 *                   "permissions": ["read"]}]}}
 * </pre>
 */
public class CatalogueMarketplaceClient implements MarketplaceClient, Plugins
{
    private final URI catalogue;

    public CatalogueMarketplaceClient(URI catalogue)
    {
        this.catalogue = checkNotNull(catalogue, "catalogue");
    }

    public Plugins plugins()
    {
        return this;
    }

    public Option<Plugin> getByKey(String pluginKey)
    {
        return find(pluginKey, Option.none(String.class));
    }

    public Option<Plugin> getByKeyAndVersion(String pluginKey, String version)
    {
        return find(pluginKey, Option.some(version));
    }

    public boolean isLicenseTokenValid(String pluginKey, String token)
    {
        for (JsonNode accepted : read().path(pluginKey).path("licenseTokens"))
        {
            if (token.equals(accepted.getTextValue()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The plugin with the named version, or with its first listed version when none is named.
     */
    private Option<Plugin> find(String pluginKey, Option<String> version)
    {
        JsonNode entry = read().path(pluginKey);
        for (JsonNode v : entry.path("versions"))
        {
            if (!version.isDefined() || version.get().equals(v.path("version").getTextValue()))
            {
                return Option.some(plugin().pluginKey(pluginKey).name(entry.path("name").getTextValue())
                    .version(toVersion(v)).build());
            }
        }
        return Option.none(Plugin.class);
    }

    private PluginVersion toVersion(JsonNode v)
    {
        PluginVersionBuilder builder = pluginVersion().version(v.path("version").getTextValue())
            .addonType(AddonType.valueOf(v.path("addonType").getTextValue()));
        for (Iterator<Map.Entry<String, JsonNode>> links = v.path("links").getFields(); links.hasNext(); )
        {
            Map.Entry<String, JsonNode> link = links.next();
            builder.addLink(link.getKey(), URI.create(link.getValue().getTextValue()));
        }
        ImmutableList.Builder<PluginPermission> permissions = ImmutableList.builder();
        for (JsonNode permission : v.path("permissions"))
        {
            permissions.add(new PluginPermission(permission.getTextValue()));
        }
        return builder.deployment(versionDeployment().permissions(permissions.build()).build()).build();
    }

    private JsonNode read()
    {
        try
        {
            URLConnection connection = catalogue.toURL().openConnection();
            if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() >= 400)
            {
                throw new MpacException.ServerError(((HttpURLConnection) connection).getResponseCode());
            }
            try (InputStream in = connection.getInputStream())
            {
                return new ObjectMapper().readTree(in);
            }
        }
        catch (IOException e)
        {
            throw new MpacException("Cannot read the marketplace catalogue " + catalogue + ": " + e.getMessage());
        }
    }
}
