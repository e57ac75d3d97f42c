// Test stand-in for the maker's test helpers, written for this project from its callers: not the maker's library.
package com.atlassian.test;

import com.google.common.base.Function;

import static com.atlassian.test.NamedFunction.namedFunction;

public final class ReflectionFunctions
{
    private ReflectionFunctions()
    {
    }

    /**
     * A function that calls the named no-argument method of its input.
     */
    public static <F, T> NamedFunction<F, T> accessor(final Class<F> from, Class<T> to, final String methodName)
    {
        return namedFunction(methodName, new Function<F, T>()
        {
            @SuppressWarnings("unchecked")
            public T apply(F input)
            {
                try
                {
                    return (T) from.getMethod(methodName).invoke(input);
                }
                catch (ReflectiveOperationException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
