/*
 * Builds two-value holders whose fields cannot change after construction.
 */
package com.atlassian.upm;

import static com.google.common.base.Preconditions.checkNotNull;

public final class Pairs
{
    private Pairs()
    {
    }

    public static <A, B> Pair<A, B> pair(A first, B second)
    {
        return new Pair<A, B>(first, second);
    }

    public static final class Pair<A, B>
    {
        private final A first;
        private final B second;

        private Pair(A first, B second)
        {
            // Both values are checked here, so a null in either slot fails with a
            // NullPointerException naming the slot, and first() and second() never return null.
            this.first = checkNotNull(first, "first");
            this.second = checkNotNull(second, "second");
        }

        public A first()
        {
            return first;
        }

        public B second()
        {
            return second;
        }
    }
}
