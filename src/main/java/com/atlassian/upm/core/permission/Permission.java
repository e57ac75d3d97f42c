package com.atlassian.upm.core.permission;

/**
 * What a user may do in the plug-in, beyond seeing its pages.
 */
public enum Permission
{
    /**
     * Granted to system administrators only, as every permission is.
     */
    MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI
}
