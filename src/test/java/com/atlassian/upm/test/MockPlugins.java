/*
 * Wraps Mockito mocks of PluginRetriever, PluginFactory, PluginAccessor and
 * PluginControlHandlerRegistry, so that a test can define host plugins by key and have all these
 * mocks answer alike for them. Each defined key gets a MockPluginInfo. Its constructor stubs
 * lookups by that key on the shared mocks. Its setters restub the plugin's mocked UPM and OSGi
 * views and return the same info for chaining. The retriever answers none for any key that was
 * never defined, and the registry reports the one shared control handler.
 */
package com.atlassian.upm.test;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.plugin.osgi.factory.OsgiPlugin;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.core.PluginFactory;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.spi.PluginControlHandler;
import com.google.common.collect.ImmutableList;

import java.util.HashMap;
import java.util.Map;

import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * Mocked host plugins. A defined key counts as installed, enabled and enabled by default until a
 * setter says otherwise; defining a key again returns the same definition.
 */
public class MockPlugins
{
    /**
     * Public so tests can pass them to the code under test; every defined plugin adds its stubs to
     * these same mocks.
     */
    public final PluginRetriever retriever = mock(PluginRetriever.class);
    public final PluginFactory factory = mock(PluginFactory.class);
    public final PluginAccessor accessor = mock(PluginAccessor.class);
    public final PluginControlHandlerRegistry pluginControlHandlerRegistry = mock(PluginControlHandlerRegistry.class);

    private final PluginControlHandler controlHandler = mock(PluginControlHandler.class);
    /**
     * Keyed by plugin key; definePlugin returns the stored info for a key already present, so the
     * constructor's stubs run once per key.
     */
    private final Map<String, MockPluginInfo> plugins = new HashMap<String, MockPluginInfo>();

    public MockPlugins()
    {
        // Stubbed first as the answer for any key; Mockito lets a later stub for a specific key
        // win, so defined plugins are found and all others give none.
        when(retriever.getPlugin(anyString())).thenReturn(Option.none(Plugin.class));
        when(pluginControlHandlerRegistry.getHandlers()).thenReturn(ImmutableList.of(controlHandler));
    }

    public MockPluginInfo definePlugin(String key)
    {
        if (!plugins.containsKey(key))
        {
            plugins.put(key, new MockPluginInfo(key));
        }
        return plugins.get(key);
    }

    public class MockPluginInfo
    {
        public final Plugin upmPlugin = mock(Plugin.class);
        public final OsgiPlugin osgiPlugin = mock(OsgiPlugin.class);
        private final String key;

        MockPluginInfo(String key)
        {
            this.key = key;
            when(upmPlugin.getKey()).thenReturn(key);
            when(osgiPlugin.getKey()).thenReturn(key);
            // Overrides, for this key only, the none answer stubbed for any key in the MockPlugins
            // constructor.
            when(retriever.getPlugin(key)).thenReturn(Option.some(upmPlugin));
            when(accessor.getPlugin(key)).thenReturn(osgiPlugin);
            when(factory.createPlugin(osgiPlugin)).thenReturn(upmPlugin);
            setEnabled(true).setEnabledByDefault(true);
        }

        public MockPluginInfo setVersion(String version)
        {
            when(upmPlugin.getVersion()).thenReturn(version);
            when(osgiPlugin.getVersion()).thenReturn(version);
            return this;
        }

        public MockPluginInfo setName(String name)
        {
            when(upmPlugin.getName()).thenReturn(name);
            when(osgiPlugin.getName()).thenReturn(name);
            return this;
        }

        /**
         * Enabled state is read through two paths, the UPM plugin and the accessor by key, and
         * both are stubbed to the same value.
         */
        public MockPluginInfo setEnabled(boolean enabled)
        {
            when(upmPlugin.isEnabled()).thenReturn(enabled);
            when(accessor.isPluginEnabled(key)).thenReturn(enabled);
            return this;
        }

        public MockPluginInfo setEnabledByDefault(boolean enabledByDefault)
        {
            when(upmPlugin.isEnabledByDefault()).thenReturn(enabledByDefault);
            when(osgiPlugin.isEnabledByDefault()).thenReturn(enabledByDefault);
            return this;
        }

        public MockPluginInfo setJsonConnect(boolean jsonConnect)
        {
            when(upmPlugin.isJsonConnect()).thenReturn(jsonConnect);
            return this;
        }

        /**
         * An XML Connect descriptor replaces a JSON one.
         */
        public MockPluginInfo setXmlConnect(boolean xmlConnect)
        {
            // false leaves the JSON Connect stub as it already was.
            if (xmlConnect)
            {
                when(upmPlugin.isJsonConnect()).thenReturn(false);
            }
            return this;
        }

        public MockPluginInfo setUsesLicensing(boolean usesLicensing)
        {
            when(upmPlugin.usesLicensing()).thenReturn(usesLicensing);
            return this;
        }

        public MockPluginInfo setRemotable(boolean remotable)
        {
            // Remotability lives on the single shared control handler, stubbed per key, so each
            // plugin's answer is kept apart from the others'.
            when(controlHandler.canControl(key)).thenReturn(remotable);
            return this;
        }
    }
}
