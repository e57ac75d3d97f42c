/*
 * Checks that the plugin finder servlet, built on a real PluginManagerHandler whose collaborators
 * are Mockito mocks, answers a GET without setting a status for a regular user and for an admin.
 * The runner fills the @Mock fields first; the @Before methods then build the handler and servlet
 * and stub the request and response. The servlet also receives the PermissionEnforcer mock
 * directly, besides the handler, so each test stubs both the admin flag and the install-from-URI
 * permission before calling HttpServlet.service.
 */
package com.atlassian.upm.servlet;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.auth.LoginUriProvider;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.google.common.collect.ImmutableList;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.integrationtesting.ApplicationPropertiesImpl.getStandardApplicationProperties;
import static com.atlassian.upm.core.permission.Permission.MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI;
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class PluginFinderServletTest
{
    @Mock
    TemplateRenderer renderer;

    @Mock
    LoginUriProvider loginUriProvider;

    @Mock
    WebSudoManager webSudoManager;

    @Mock
    PermissionEnforcer permissionEnforcer;

    ApplicationProperties applicationProperties;

    PluginManagerHandler handler;
    HttpServlet servlet;

    @Mock
    HttpServletRequest request;
    @Mock
    HttpServletResponse response;
    @Mock
    HttpSession session;

    @Mock
    UpmInformation upm;

    @Mock
    SysPersisted sysPersisted;

    @Mock
    HostLicenseProvider hostLicenseProvider;

    @Before
    public void createPluginFinderServlet()
    {
        // Every test runs as a logged-in user; the admin flag is set per test.
        when(permissionEnforcer.isLoggedIn()).thenReturn(true);
        // Gives the handler an empty host license list, so no license data takes part.
        when(hostLicenseProvider.getHostApplicationLicense()).thenReturn(ImmutableList.of());
        applicationProperties = getStandardApplicationProperties();
        handler = new PluginManagerHandler(
                renderer, permissionEnforcer, loginUriProvider, webSudoManager, upm, sysPersisted, hostLicenseProvider);
        // The same PermissionEnforcer mock goes to both the handler and the servlet, so one set of
        // stubs drives both.
        servlet = new PluginFinderServlet(handler, permissionEnforcer);
    }

    @Before
    public void prepareRequest()
    {
        // HttpServlet.service chooses the handler method from getMethod, so "GET" sends each
        // request to doGet.
        when(request.getMethod()).thenReturn("GET");
        when(request.getSession()).thenReturn(session);
    }

    @Before
    public void prepareResponse() throws Exception
    {
        // The servlet writes into an in-memory buffer that is never read.
        when(response.getWriter()).thenReturn(new PrintWriter(new ByteArrayOutputStream()));
    }

    @Test
    public void marketplacePageIsVisibleForRegularUser() throws Exception
    {
        when(permissionEnforcer.isAdmin()).thenReturn(false);
        // The page must render even when the user may not install plugins from a URI.
        when(permissionEnforcer.hasPermission(MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI)).thenReturn(false);

        servlet.service
            (
                request,
                response
            );

        verifySuccessResponse(response);
    }

    @Test
    public void marketplacePageIsVisibleForAdmin() throws Exception
    {
        when(permissionEnforcer.isAdmin()).thenReturn(true);
        // The admin case is checked with install-from-URI still denied.
        when(permissionEnforcer.hasPermission(MANAGE_IN_PROCESS_PLUGIN_INSTALL_FROM_URI)).thenReturn(false);

        servlet.service
            (
                request,
                response
            );

        verifySuccessResponse(response);
    }

    private void verifySuccessResponse(HttpServletResponse response)
    {
        // Success means setStatus is never called with any value; sendError and sendRedirect are
        // not checked.
        verify(response, never()).setStatus(anyInt());
    }
}
