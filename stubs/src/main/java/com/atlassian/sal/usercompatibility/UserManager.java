// Stand-in for the host's user API, written for this project from its callers: not the host's library.
package com.atlassian.sal.usercompatibility;

public interface UserManager
{
    /**
     * The signed-in user's key, or null when nobody is signed in.
     */
    UserKey getRemoteUserKey();

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    UserProfile getRemoteUser();

    /**
     * The user with this key, or null when there is none.
     */
    UserProfile getUserProfile(UserKey userKey);

    boolean isAdmin(UserKey userKey);

    boolean isSystemAdmin(UserKey userKey);
}
