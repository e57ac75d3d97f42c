/*
 * Serves the plugin finder page on GET through the shared handler, adding one page value of its
 * own.
 */
package com.atlassian.upm.servlet;

import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.atlassian.upm.core.permission.Permission.MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The page for finding new plugins on the marketplace; it also shows whether the user may install
 * a plugin from a URI.
 */
public class PluginFinderServlet extends HttpServlet
{
    private final PluginManagerHandler handler;
    private final PermissionEnforcer permissionEnforcer;

    public PluginFinderServlet(PluginManagerHandler handler, PermissionEnforcer permissionEnforcer)
    {
        this.handler = checkNotNull(handler, "handler");
        this.permissionEnforcer = checkNotNull(permissionEnforcer, "permissionEnforcer");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // canInstallFromUri is the Boolean result of checking the install-from-URI permission. It
        // is evaluated on every request, before the handler checks sign-in. The key must differ
        // from pacDisabled and hostLicensed, which the handler adds to the same map.
        handler.handle(request, response, "templates/plugin-finder.vm", ImmutableMap.<String, Object>of(
            "canInstallFromUri", permissionEnforcer.hasPermission(MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI)));
    }
}
