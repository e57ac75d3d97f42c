// Stand-in for the host's licence API, written for this project from its callers: not the host's library.
package com.atlassian.extras.api;

/**
 * Where the host keeps its licences.
 */
public interface ProductLicenseSource
{
    /**
     * The host's licences; empty when it has none.
     */
    Iterable<ProductLicense> getProductLicenses();
}
