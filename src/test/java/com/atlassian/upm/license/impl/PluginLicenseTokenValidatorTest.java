/*
 * Unit tests for the plugin license token validator, which answers a validate call with a key and
 * token by checking an on-demand system property, whether the key names a remotable plugin, and
 * what the marketplace client says about the token. Each test builds the validator over mocked
 * marketplace objects and a MockPlugins helper, then checks single answers or how repeated answers
 * are cached and invalidated.
 */
package com.atlassian.upm.license.impl;

import com.atlassian.marketplace.client.MarketplaceClient;
import com.atlassian.marketplace.client.api.Plugins;
import com.atlassian.plugin.osgi.factory.OsgiPlugin;
import com.atlassian.upm.core.pac.MarketplaceClientFactory;
import com.atlassian.upm.test.MockPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class PluginLicenseTokenValidatorTest
{
    private static String PLUGIN_KEY = "plugin.key";
    private static String PLUGIN_KEY2 = "plugin.key2";
    private static String TOKEN = "thisismytoken";

    @Mock
    OsgiPlugin plugin;
    @Mock
    OsgiPlugin plugin2;
    @Mock
    MarketplaceClientFactory clientFactory;
    @Mock
    MarketplaceClient marketplaceClient;
    @Mock
    Plugins plugins;
    /**
     * A working helper rather than a mock; its accessor and control handler registry are what the
     * validator uses to find plugins by key.
     */
    MockPlugins mockPlugins = new MockPlugins();
    PluginLicenseTokenValidatorImpl validator;

    @Before
    public void setUp() throws Exception
    {
        // Stubs the chain factory, then client, then plugins, so a marketplace check reaches the
        // plugins mock.
        when(clientFactory.getMarketplaceClient()).thenReturn(marketplaceClient);
        when(marketplaceClient.plugins()).thenReturn(plugins);
        // Any key paired with TOKEN is reported valid; other tokens hit Mockito's unstubbed
        // default of false, which the unrecognized-token test relies on.
        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(true);
        mockPlugins.definePlugin(PLUGIN_KEY).setRemotable(true);
        mockPlugins.definePlugin(PLUGIN_KEY2).setRemotable(true);
        validator = new PluginLicenseTokenValidatorImpl(clientFactory, mockPlugins.accessor,
                mockPlugins.pluginControlHandlerRegistry);
    }

    @Before
    public void enterOnDemand()
    {
        System.setProperty("atlassian.upm.on.demand", "true");
    }

    @After
    public void exitOnDemand()
    {
        // Sets the property to false rather than clearing it, so later tests in the same JVM see
        // it off until a @Before sets it again.
        System.setProperty("atlassian.upm.on.demand", "false");
    }

    @Test
    public void validatorReturnsFalseWhenNotInOnDemand() throws Exception
    {
        exitOnDemand();
        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void validatorReturnsTrueForRemotablePluginWithValidToken() throws Exception
    {
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void validatorReturnsFalseForNonRemotablePluginWithValidToken() throws Exception
    {
        // Redefines the key as not remotable while the token stub still answers valid, so a false
        // result can only come from the remotable check.
        mockPlugins.definePlugin(PLUGIN_KEY).setRemotable(false);
        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void validatorReturnsFalseForRemotablePluginWithInvalidToken() throws Exception
    {
        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(false);
        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void validatorReturnsFalseForRemotablePluginWithUnrecognizedToken() throws Exception
    {
        assertFalse(validator.validate(PLUGIN_KEY, "some other token"));
    }

    @Test
    public void validatorReturnsFalseForUnrecognizedPlugin() throws Exception
    {
        // This key was never defined in mockPlugins.
        assertFalse(validator.validate("some.plugin.key", TOKEN));
    }

    @Test
    public void testThatMpacValidationIsCached() throws Exception
    {
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
        // Restubbing to false after the first true call means the second true can only come from
        // the cached answer.
        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(false);
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void testThatCacheIsInvalidated() throws Exception
    {
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(false);
        // Dropping this key's entry makes the next call consult the now-false stub.
        validator.invalidateLicenseTokenCache(PLUGIN_KEY);
        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
    }

    @Test
    public void testThatCacheIsNotInvalidatedForOtherPlugins() throws Exception
    {
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
        assertTrue(validator.validate(PLUGIN_KEY2, TOKEN));
        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(false);
        // Only PLUGIN_KEY is cleared, so PLUGIN_KEY2 keeps its cached true even though the stub
        // now says false.
        validator.invalidateLicenseTokenCache(PLUGIN_KEY);
        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
        assertTrue(validator.validate(PLUGIN_KEY2, TOKEN));
    }

    @Test
    public void testThatCacheIsInvalidatedForAllPlugins() throws Exception
    {
        assertTrue(validator.validate(PLUGIN_KEY, TOKEN));
        assertTrue(validator.validate(PLUGIN_KEY2, TOKEN));

        when(plugins.isLicenseTokenValid(anyString(), eq(TOKEN))).thenReturn(false);

        // Clears every key's entry, so both plugins read the false stub afresh.
        validator.invalidateAllLicenseTokenCache();

        assertFalse(validator.validate(PLUGIN_KEY, TOKEN));
        assertFalse(validator.validate(PLUGIN_KEY2, TOKEN));
    }
}
