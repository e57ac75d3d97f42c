package com.atlassian.upm.core.pac;

import com.atlassian.marketplace.client.MarketplaceClient;
import com.atlassian.marketplace.client.MpacException;
import com.atlassian.marketplace.client.impl.CatalogueMarketplaceClient;

import java.net.URI;

/**
 * Makes the marketplace client for the catalogue whose URI the system property
 * {@value #CATALOGUE_PROPERTY} names, read at each call.
 */
public class MarketplaceClientFactory
{
    public static final String CATALOGUE_PROPERTY = "upm.marketplace.catalogue";

    /**
     * @throws MpacException when the property is not set
     */
    public MarketplaceClient getMarketplaceClient()
    {
        // Read at every call, with a new client each time, so a changed property takes effect on
        // the next call.
        String catalogue = System.getProperty(CATALOGUE_PROPERTY);
        if (catalogue == null)
        {
            throw new MpacException("No marketplace catalogue: system property " + CATALOGUE_PROPERTY + " is not set");
        }
        // A malformed URI throws IllegalArgumentException from URI.create, not MpacException.
        return new CatalogueMarketplaceClient(URI.create(catalogue));
    }
}
