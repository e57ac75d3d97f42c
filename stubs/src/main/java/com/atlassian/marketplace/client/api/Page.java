// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.api;

public final class Page<T>
{
    private final Iterable<T> items;

    private Page(Iterable<T> items)
    {
        this.items = items;
    }

    public static <T> Page<T> fromItems(Iterable<T> items)
    {
        return new Page<T>(items);
    }
}
