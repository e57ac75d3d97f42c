// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

public enum LicenseEditionType
{
    ROLE_TIER, USER_TIER;

    public static LicenseEditionType getDefault()
    {
        return USER_TIER;
    }
}
