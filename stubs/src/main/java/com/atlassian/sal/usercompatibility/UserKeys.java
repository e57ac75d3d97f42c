// Stand-in for the host's user API, written for this project from its callers: not the host's library.
package com.atlassian.sal.usercompatibility;

public final class UserKeys
{
    private UserKeys()
    {
    }

    public static UserKey getUserKeyFrom(String value)
    {
        return new UserKey(value);
    }
}
