/*
 * Tests PluginSettingsPluginUpdateRequestStore against global settings held in an in-memory map.
 * It checks that a plugin starts with no update request, that requesting an update marks it, and
 * that resetting clears the mark.
 */
package com.atlassian.upm.impl;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.PluginUpdateRequestStore;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.test.MapBackedPluginSettings;

import java.util.HashMap;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith (MockitoJUnitRunner.class)
public class PluginSettingsPluginUpdateRequestStoreTest
{
    private static final String PLUGIN_KEY = "plugin.key";

    @Mock
    Plugin plugin;

    @Mock
    PluginSettingsFactory pluginSettingsFactory;

    PluginUpdateRequestStore pluginUpdateRequestStore;

    @Before
    public void setUp()
    {
        // The store is only handed the plugin, so stubbing getKey gives it a fixed key for that
        // plugin.
        Mockito.when(plugin.getKey()).thenReturn(PLUGIN_KEY);
        // setUp runs before each test, so every test gets a new empty HashMap and no request
        // carries over between tests.
        Mockito.when(pluginSettingsFactory.createGlobalSettings()).thenReturn(new MapBackedPluginSettings(new HashMap<>()));

        pluginUpdateRequestStore = new PluginSettingsPluginUpdateRequestStore(pluginSettingsFactory);
    }

    @Test
    public void assertThatPluginUpdateRequestCanBeSaved()
    {
        pluginUpdateRequestStore.requestPluginUpdate(plugin);
        Assert.assertTrue(pluginUpdateRequestStore.isPluginUpdateRequested(plugin));
    }

    @Test
    public void assertThatIsPluginUpdateRequestedReturnsFalseIfNotRequested()
    {
        // With nothing saved in the empty map, the store must report no request rather than fail.
        Assert.assertFalse(pluginUpdateRequestStore.isPluginUpdateRequested(plugin));
    }

    @Test
    public void testResetPluginUpdateRequest()
    {
        pluginUpdateRequestStore.requestPluginUpdate(plugin);
        Assert.assertTrue(pluginUpdateRequestStore.isPluginUpdateRequested(plugin));

        // Checking for true before the reset shows that the later false comes from
        // resetPluginUpdateRequest, not from a request that was never saved.
        pluginUpdateRequestStore.resetPluginUpdateRequest(plugin);
        Assert.assertFalse(pluginUpdateRequestStore.isPluginUpdateRequested(plugin));

    }

}
