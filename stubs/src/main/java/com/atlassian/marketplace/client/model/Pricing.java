// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

import com.atlassian.upm.api.util.Option;
import com.google.common.collect.ImmutableList;

public final class Pricing
{
    private final Iterable<PricingItem> items;
    private final Option<PricingRole> role;

    Pricing(Iterable<PricingItem> items, Option<PricingRole> role)
    {
        this.items = ImmutableList.copyOf(items);
        this.role = role;
    }
}
