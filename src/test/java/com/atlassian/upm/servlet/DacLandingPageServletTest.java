/*
 * Checks that the DAC landing page servlet, built on a real PluginManagerHandler whose
 * collaborators are Mockito mocks, answers a GET without setting a status for a regular user, an
 * admin and a system admin. The Mockito runner creates every @Mock field before the @Before
 * methods build the handler and servlet and stub the request, session and response. Each test
 * stubs the permission checks for one role, passes the mocked request and response straight into
 * HttpServlet.service, and then checks the response status.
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
import com.atlassian.upm.rest.UpmUriBuilder;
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
import static org.mockito.Matchers.anyInt;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class DacLandingPageServletTest
{
    @Mock
    TemplateRenderer renderer;

    @Mock
    LoginUriProvider loginUriProvider;

    @Mock
    WebSudoManager webSudoManager;

    @Mock
    UpmInformation upm;

    @Mock
    PermissionEnforcer permissionEnforcer;

    ApplicationProperties applicationProperties;

    UpmUriBuilder uriBuilder;
    PluginManagerHandler handler;
    HttpServlet servlet;

    @Mock
    HttpServletRequest request;
    @Mock
    HttpServletResponse response;
    @Mock
    HttpSession session;

    @Mock
    SysPersisted sysPersisted;

    @Mock
    HostLicenseProvider hostLicenseProvider;

    @Before
    public void createDacLandingPageServlet()
    {
        // Every test runs as a logged-in user; isAdmin and isSystemAdmin are left to each test and
        // answer false wherever a test does not stub them.
        when(permissionEnforcer.isLoggedIn()).thenReturn(true);
        // Gives the handler an empty host license list, so no license data takes part in these
        // tests.
        when(hostLicenseProvider.getHostApplicationLicense()).thenReturn(ImmutableList.of());
        applicationProperties = getStandardApplicationProperties();
        handler = new PluginManagerHandler(
                renderer, permissionEnforcer, loginUriProvider, webSudoManager, upm, sysPersisted, hostLicenseProvider);
        servlet = new DacLandingPageServlet(handler);
    }

    @Before
    public void prepareRequest()
    {
        // HttpServlet.service chooses the handler method from getMethod, so "GET" sends each test
        // request to doGet.
        when(request.getMethod()).thenReturn("GET");
        // Session lookups made while serving the request get the mocked session.
        when(request.getSession()).thenReturn(session);
    }

    @Before
    public void prepareResponse() throws Exception
    {
        // The servlet writes into an in-memory buffer that is never read.
        when(response.getWriter()).thenReturn(new PrintWriter(new ByteArrayOutputStream()));
    }

    @Test
    public void dacPageIsVisibleForRegularUser() throws Exception
    {
        when(permissionEnforcer.isAdmin()).thenReturn(false);

        servlet.service
            (
                request,
                response
            );

        verifySuccessResponse(response);
    }

    @Test
    public void dacPageIsVisibleForAdmin() throws Exception
    {
        when(permissionEnforcer.isAdmin()).thenReturn(true);

        servlet.service
            (
                request,
                response
            );

        verifySuccessResponse(response);
    }

    @Test
    public void dacPageIsVisibleForSysAdmin() throws Exception
    {
        // isAdmin is not stubbed here, so it answers false and only the system-admin flag is true.
        when(permissionEnforcer.isSystemAdmin()).thenReturn(true);

        servlet.service
            (
                request,
                response
            );

        verifySuccessResponse(response);
    }

    private void verifySuccessResponse(HttpServletResponse response)
    {
        // Success means the response keeps its default status: setStatus must never be called with
        // any value; sendError and sendRedirect are not checked.
        verify(response, never()).setStatus(anyInt());
    }
}
