package com.atlassian.upm.core.rest.resources.permission;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.upm.core.permission.Permission;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Tells what the signed-in user of the current request may do, from the host's {@link UserManager}.
 */
public class PermissionEnforcer
{
    private final UserManager userManager;

    public PermissionEnforcer(UserManager userManager)
    {
        this.userManager = checkNotNull(userManager, "userManager");
    }

    public boolean isLoggedIn()
    {
        // An anonymous request has no user key, so it counts as logged out.
        return userManager.getRemoteUserKey() != null;
    }

    public boolean isAdmin()
    {
        UserKey user = userManager.getRemoteUserKey();
        // The null test comes first, so an anonymous user is never an admin and the manager is
        // never asked about null.
        return user != null && userManager.isAdmin(user);
    }

    public boolean isSystemAdmin()
    {
        UserKey user = userManager.getRemoteUserKey();
        return user != null && userManager.isSystemAdmin(user);
    }

    /**
     * Every permission, installing from a URI among them, needs a system administrator.
     */
    public boolean hasPermission(Permission permission)
    {
        // A null permission still throws, although the answer does not depend on which permission
        // is asked.
        checkNotNull(permission, "permission");
        return isSystemAdmin();
    }
}
