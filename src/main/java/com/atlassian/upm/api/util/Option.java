/*
 * Holds a value or nothing and can be iterated as zero or one element. Callers can therefore write
 * a for-each loop that runs only when a value is present.
 */
package com.atlassian.upm.api.util;

import com.google.common.base.Objects;
import com.google.common.collect.Iterators;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * A value that may be absent. Two options are equal when both are empty or both hold equal values.
 */
public final class Option<T> implements Iterable<T>
{
    private final T value;

    private Option(T value)
    {
        this.value = value;
    }

    public static <T> Option<T> some(T value)
    {
        if (value == null)
        {
            // Use option() for values that may be null; some() refuses them.
            throw new NullPointerException("some() needs a value");
        }
        return new Option<T>(value);
    }

    public static <T> Option<T> none(Class<T> type)
    {
        // The class argument only fixes T for the caller; every empty option holds null.
        return new Option<T>(null);
    }

    /**
     * Some when the value is not null, none otherwise.
     */
    public static <T> Option<T> option(T value)
    {
        // A null argument gives an empty option, so option(null) and none(...) are equal.
        return new Option<T>(value);
    }

    public boolean isDefined()
    {
        return value != null;
    }

    public T get()
    {
        if (value == null)
        {
            // Callers should check isDefined() or use getOrElse() first; an empty option throws
            // here.
            throw new NoSuchElementException("none has no value");
        }
        return value;
    }

    public T getOrElse(T other)
    {
        return value != null ? value : other;
    }

    public Iterator<T> iterator()
    {
        // One element when a value is present, none otherwise.
        return value != null ? Iterators.singletonIterator(value) : Collections.<T>emptyIterator();
    }

    @Override
    public boolean equals(Object other)
    {
        // Empty options of any type are equal to each other, and the hash below depends only on
        // the value, so the two stay consistent.
        return other instanceof Option && Objects.equal(value, ((Option<?>) other).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(value);
    }

    @Override
    public String toString()
    {
        return value != null ? "some(" + value + ")" : "none()";
    }
}
