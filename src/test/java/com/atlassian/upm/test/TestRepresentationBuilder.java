package com.atlassian.upm.test;

import com.atlassian.upm.core.rest.representations.PluginRepresentation;

/**
 * Builds REST representations for tests.
 */
public class TestRepresentationBuilder
{
    public static class PluginRepresentationBuilder
    {
        private String key = "test.plugin.key";

        public PluginRepresentation build()
        {
            return new PluginRepresentation(key);
        }
    }
}
