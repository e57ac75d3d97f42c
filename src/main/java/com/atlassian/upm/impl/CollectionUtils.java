/*
 * Copies the given items, in order, into an immutable list; Guava rejects any null item.
 */
package com.atlassian.upm.impl;

import com.google.common.collect.ImmutableList;

public final class CollectionUtils
{
    private CollectionUtils()
    {
    }

    @SafeVarargs
    public static <T> ImmutableList<T> immutableListOf(T... items)
    {
        return ImmutableList.copyOf(items);
    }
}
