// Stand-in for the host's user API, written for this project from its callers: not the host's library.
package com.atlassian.sal.usercompatibility;

import com.google.common.base.Objects;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A user's lasting key, which stays the same when the user's name changes.
 */
public final class UserKey
{
    private final String value;

    public UserKey(String value)
    {
        this.value = checkNotNull(value, "value");
    }

    public String getStringValue()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof UserKey && value.equals(((UserKey) other).value);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(value);
    }

    @Override
    public String toString()
    {
        return value;
    }
}
