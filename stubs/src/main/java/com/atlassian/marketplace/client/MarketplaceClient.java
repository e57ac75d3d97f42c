// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client;

import com.atlassian.marketplace.client.api.Plugins;

public interface MarketplaceClient
{
    Plugins plugins();
}
