// Stand-in for the host's licence API, written for this project from its callers: not the host's library.
package com.atlassian.extras.api;

public interface ProductLicense
{
    /**
     * The licence's property of this name, or null.
     */
    String getProperty(String name);
}
