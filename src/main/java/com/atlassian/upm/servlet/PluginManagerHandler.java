/*
 * Shared GET logic for the page servlets. Each servlet passes a template name and its own values;
 * handle either redirects to login or merges those values with two host-wide flags and renders the
 * template as UTF-8 HTML into the response.
 */
package com.atlassian.upm.servlet;

import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.net.URI;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.atlassian.upm.UpmSettings.PAC_DISABLED;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The GET handling that the plug-in's pages share: a visitor who is not signed in goes to the
 * host's login page, and comes back here after; a signed-in user gets the page's template.
 */
public class PluginManagerHandler
{
    private final TemplateRenderer renderer;
    private final PermissionEnforcer permissionEnforcer;
    private final LoginUriProvider loginUriProvider;
    private final WebSudoManager webSudoManager;
    private final UpmInformation upm;
    private final SysPersisted sysPersisted;
    private final HostLicenseProvider hostLicenseProvider;

    public PluginManagerHandler(TemplateRenderer renderer, PermissionEnforcer permissionEnforcer,
                                LoginUriProvider loginUriProvider, WebSudoManager webSudoManager, UpmInformation upm,
                                SysPersisted sysPersisted, HostLicenseProvider hostLicenseProvider)
    {
        this.renderer = checkNotNull(renderer, "renderer");
        this.permissionEnforcer = checkNotNull(permissionEnforcer, "permissionEnforcer");
        this.loginUriProvider = checkNotNull(loginUriProvider, "loginUriProvider");
        this.webSudoManager = checkNotNull(webSudoManager, "webSudoManager");
        this.upm = checkNotNull(upm, "upm");
        this.sysPersisted = checkNotNull(sysPersisted, "sysPersisted");
        this.hostLicenseProvider = checkNotNull(hostLicenseProvider, "hostLicenseProvider");
    }

    /**
     * Renders the template with the page's own values, and with {@code pacDisabled} (the
     * marketplace is switched off) and {@code hostLicensed} (the host has a licence).
     */
    public void handle(HttpServletRequest request, HttpServletResponse response, String template,
                       Map<String, Object> pageValues) throws IOException
    {
        if (!permissionEnforcer.isLoggedIn())
        {
            // The return address is built from the request URI, which is the path without the
            // query string; URI.create throws IllegalArgumentException on a path it cannot parse.
            response.sendRedirect(loginUriProvider.getLoginUri(URI.create(request.getRequestURI())).toString());
            // Returning here keeps the template from rendering into a response already sent as a
            // redirect.
            return;
        }
        // ImmutableMap's builder throws IllegalArgumentException on a repeated key, so page values
        // must not use pacDisabled or hostLicensed. hostLicensed is true when the licence lookup
        // returns at least one element.
        Map<String, Object> context = ImmutableMap.<String, Object>builder()
            .putAll(pageValues)
            .put("pacDisabled", sysPersisted.is(PAC_DISABLED))
            .put("hostLicensed", !Iterables.isEmpty(hostLicenseProvider.getHostApplicationLicense()))
            .build();
        // The content type and its charset must be set before getWriter is called, or the writer
        // would not encode as UTF-8.
        response.setContentType("text/html;charset=UTF-8");
        renderer.render(template, context, response.getWriter());
    }
}
