/*
 * Serves one page, handing each GET to the shared handler with the landing page template.
 */
package com.atlassian.upm.servlet;

import com.google.common.collect.ImmutableMap;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * The landing page that leads to the marketplace.
 */
public class DacLandingPageServlet extends HttpServlet
{
    private final PluginManagerHandler handler;

    public DacLandingPageServlet(PluginManagerHandler handler)
    {
        this.handler = checkNotNull(handler, "handler");
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // No page values of its own: the template gets only the two flags the handler adds, and a
        // visitor who is not signed in is redirected to log in first.
        handler.handle(request, response, "templates/dac-landing-page.vm", ImmutableMap.<String, Object>of());
    }
}
