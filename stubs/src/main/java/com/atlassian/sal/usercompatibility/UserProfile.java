// Stand-in for the host's user API, written for this project from its callers: not the host's library.
package com.atlassian.sal.usercompatibility;

public interface UserProfile
{
    UserKey getUserKey();

    String getUsername();

    String getEmail();
}
