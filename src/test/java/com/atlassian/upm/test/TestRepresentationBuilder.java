/*
 * Gives tests a PluginRepresentation built with the fixed key test.plugin.key, through a nested
 * builder with a single build method.
 */
package com.atlassian.upm.test;

import com.atlassian.upm.core.rest.representations.PluginRepresentation;

/**
 * Builds REST representations for tests.
 */
public class TestRepresentationBuilder
{
    public static class PluginRepresentationBuilder
    {
        public PluginRepresentation build()
        {
            return new PluginRepresentation("test.plugin.key");
        }
    }
}
