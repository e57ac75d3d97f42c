// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

public final class PricingRole
{
    private final String singularName;
    private final String pluralName;

    PricingRole(String singularName, String pluralName)
    {
        this.singularName = singularName;
        this.pluralName = pluralName;
    }
}
