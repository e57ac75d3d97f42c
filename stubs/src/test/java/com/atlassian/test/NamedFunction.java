// Test stand-in for the maker's test helpers, written for this project from its callers: not the maker's library.
package com.atlassian.test;

import com.google.common.base.Function;

import org.hamcrest.FeatureMatcher;
import org.hamcrest.Matcher;

import static org.hamcrest.CoreMatchers.equalTo;

/**
 * A function with a name, which makes matchers of what it gives.
 */
public final class NamedFunction<F, T> implements Function<F, T>
{
    private final String name;
    private final Function<F, T> function;

    private NamedFunction(String name, Function<F, T> function)
    {
        this.name = name;
        this.function = function;
    }

    public static <F, T> NamedFunction<F, T> namedFunction(String name, Function<F, T> function)
    {
        return new NamedFunction<F, T>(name, function);
    }

    public T apply(F input)
    {
        return function.apply(input);
    }

    public Matcher<F> is(T value)
    {
        return is(equalTo(value));
    }

    public Matcher<F> is(Matcher<? super T> matcher)
    {
        return new FeatureMatcher<F, T>(matcher, name, name)
        {
            protected T featureValueOf(F actual)
            {
                return apply(actual);
            }
        };
    }
}
