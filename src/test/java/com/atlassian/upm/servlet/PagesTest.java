/*
 * Serves DacLandingPageServlet at /dac and PluginFinderServlet at /finder from an embedded Jetty
 * server behind a StandInSignIn filter. Requests go through a LocalConnector, not a network port.
 * Both servlets share one PluginManagerHandler built on a PermissionEnforcer over two users, fred
 * and root, who differ in the last flag passed to addUser. Tests check three things: /dac renders
 * with user=fred, a request to /finder with no user is redirected to the login URI with the path
 * as return parameter, and only root is told it may install from a URI. Jetty is started before
 * each test and stopped after.
 */
package com.atlassian.upm.servlet;

import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.google.common.collect.ImmutableList;

import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.LocalConnector;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.InMemoryClusterLocks;
import standin.InMemoryPluginSettings;
import standin.StandInLoginUris;
import standin.StandInSignIn;
import standin.StandInUsers;
import standin.VelocityTemplateRenderer;

import static com.atlassian.integrationtesting.ApplicationPropertiesImpl.getStandardApplicationProperties;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.containsString;
import static org.junit.Assert.assertThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class PagesTest
{
    private final Server server = new Server();
    /**
     * Attached to the server in startPages before the server starts.
     */
    private final LocalConnector connector = new LocalConnector(server);

    @Before
    public void startPages() throws Exception
    {
        StandInUsers users = new StandInUsers();
        users.addUser("fred", "fred@example.com", true, false);
        users.addUser("root", "root@example.com", true, true);
        PermissionEnforcer permissions = new PermissionEnforcer(users);
        HostLicenseProvider licenses = mock(HostLicenseProvider.class);
        // The mocked provider returns an empty list of host licences.
        when(licenses.getHostApplicationLicense()).thenReturn(ImmutableList.of());
        PluginManagerHandler handler = new PluginManagerHandler(new VelocityTemplateRenderer(), permissions,
            new StandInLoginUris("http://host"), mock(WebSudoManager.class), mock(UpmInformation.class),
            new SysPersisted(new InMemoryPluginSettings(), getStandardApplicationProperties(), new InMemoryClusterLocks()),
            licenses);
        ServletContextHandler context = new ServletContextHandler();
        // Mapped to every path for REQUEST dispatches only, so it runs ahead of both servlets on
        // each incoming request.
        context.addFilter(new FilterHolder(new StandInSignIn(users)), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new DacLandingPageServlet(handler)), "/dac");
        context.addServlet(new ServletHolder(new PluginFinderServlet(handler, permissions)), "/finder");
        server.addConnector(connector);
        server.setHandler(context);
        server.start();
    }

    @After
    public void stopPages() throws Exception
    {
        server.stop();
    }

    private String get(String path) throws Exception
    {
        // Sends a raw HTTP/1.0 GET with no headers, ended by the blank line; the whole response,
        // status line included, comes back as one string for the assertions to search.
        return connector.getResponse("GET " + path + " HTTP/1.0\r\n\r\n");
    }

    @Test
    public void signedInUserGetsLandingPage() throws Exception
    {
        // " 200 " with its spaces matches the status code in the status line.
        assertThat(get("/dac?user=fred"), allOf(containsString(" 200 "), containsString("Marketplace disabled: false")));
    }

    @Test
    public void anonymousVisitorIsSentToLogin() throws Exception
    {
        // %2F is the URL-encoded slash, so the return parameter carries the path /finder.
        assertThat(get("/finder"), allOf(containsString(" 302 "), containsString("http://host/login?return=%2Ffinder")));
    }

    @Test
    public void onlySystemAdminMayInstallFromUri() throws Exception
    {
        assertThat(get("/finder?user=fred"), containsString("May install from a URI: false"));
        assertThat(get("/finder?user=root"), containsString("May install from a URI: true"));
    }
}
