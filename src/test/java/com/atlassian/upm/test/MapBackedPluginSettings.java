package com.atlassian.upm.test;

import java.util.Map;

import standin.InMemoryPluginSettings;

/**
 * Plugin settings over a map that the test keeps, so that it can seed and inspect what is stored.
 */
public class MapBackedPluginSettings extends InMemoryPluginSettings
{
    /**
     * All behaviour comes from InMemoryPluginSettings. This class only adds a constructor that
     * takes the test's map.
     */
    public MapBackedPluginSettings(Map<String, Object> values)
    {
        super(values);
    }
}
