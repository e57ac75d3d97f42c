// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableMap;

import java.net.URI;
import java.util.Map;

/**
 * Links by relation name, such as "descriptor", "binary" or "alternate".
 */
public final class Links
{
    final Map<String, URI> links;

    Links(Map<String, URI> links)
    {
        this.links = ImmutableMap.copyOf(links);
    }

    public Option<URI> get(String rel)
    {
        return Option.option(links.get(rel));
    }
}
