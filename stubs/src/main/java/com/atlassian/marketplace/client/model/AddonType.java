// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

public enum AddonType
{
    PLUGINS_2, PLUGINS_3
}
