/*
 * Points MarketplaceClientFactory at a JSON catalogue written into a temporary folder and named by
 * the system property CATALOGUE_PROPERTY. The catalogue holds one plugin, my.addon. Version 2
 * (PLUGINS_3, a descriptor link, read and write permissions) is listed before version 1
 * (PLUGINS_2, a binary link, read only). Tests check that PacClientImpl answers lookups from the
 * catalogue and stops answering once PAC_DISABLED is on, that licence tokens validate against its
 * licenseTokens list in on-demand mode, and that a missing property makes getMarketplaceClient
 * throw MpacException. @After clears both properties a test may set.
 */
package com.atlassian.upm.pac;

import com.atlassian.marketplace.client.MpacException;
import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmSys;
import com.atlassian.upm.core.pac.MarketplaceClientFactory;
import com.atlassian.upm.license.impl.PluginLicenseTokenValidatorImpl;
import com.atlassian.upm.test.MockPlugins;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.InMemoryClusterLocks;
import standin.InMemoryPluginSettings;

import static com.atlassian.marketplace.client.model.AddonType.PLUGINS_3;
import static com.atlassian.upm.MarketplacePlugins.getUpdateIncreasingScopes;
import static com.atlassian.upm.UpmSettings.PAC_DISABLED;
import static com.atlassian.upm.api.util.Option.some;
import static com.atlassian.upm.core.pac.MarketplaceClientFactory.CATALOGUE_PROPERTY;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

public class MarketplaceCatalogueTest
{
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    MarketplaceClientFactory factory = new MarketplaceClientFactory();

    @Before
    public void writeCatalogue() throws Exception
    {
        File file = folder.newFile("catalogue.json");
        // The JSON is written with single quotes and made valid by replacing every ' with ", so no
        // value in it can hold a quote of its own.
        Files.writeString(file.toPath(), ("{'my.addon': {'name': 'My add-on', 'licenseTokens': ['good'], 'versions': ["
            + "{'version': '2', 'addonType': 'PLUGINS_3', 'links': {'descriptor': 'http://d/2'}, 'permissions': ['read', 'write']},"
            + "{'version': '1', 'addonType': 'PLUGINS_2', 'links': {'binary': 'http://b/1'}, 'permissions': ['read']}]}}")
            .replace('\'', '"'));
        // The property holds the temporary file's file: URI, so each test reads the catalogue
        // written just before it.
        System.setProperty(CATALOGUE_PROPERTY, file.toURI().toString());
    }

    @After
    public void clearProperties()
    {
        System.clearProperty(CATALOGUE_PROPERTY);
        System.clearProperty(UpmSys.UPM_ON_DEMAND);
    }

    @Test
    public void pacClientAnswersFromTheCatalogue()
    {
        SysPersisted settings = new SysPersisted(new InMemoryPluginSettings(), mock(ApplicationProperties.class), new InMemoryClusterLocks());
        PacClient pac = new PacClientImpl(factory, settings);

        // Version 2 is the first entry in versions, and it is what is expected back when no
        // version is named.
        Plugin current = pac.getAvailablePlugin("my.addon").get();
        assertEquals("My add-on", current.getName());
        assertEquals("2", current.getVersion().getVersion());
        assertEquals(PLUGINS_3, current.getVersion().getAddonType());
        assertEquals(some(URI.create("http://d/2")), current.getVersion().getLinks().get("descriptor"));
        // Naming version 1 is expected to reach the second entry and its binary link.
        assertEquals(some(URI.create("http://b/1")), pac.getAvailablePluginVersion("my.addon", "1").get().getVersion().getBinaryUri());
        assertFalse(pac.getAvailablePlugin("other.addon").isDefined());

        com.atlassian.upm.core.Plugin installed = new MockPlugins().definePlugin("my.addon").setVersion("1").setJsonConnect(true).upmPlugin;
        // The installed copy is version 1 and JSON Connect; version 2 adds write to read, so write
        // is the one increasing scope expected.
        assertEquals("write", getOnlyElement(getUpdateIncreasingScopes(some(current), installed, pac)).getKey());

        // PAC_DISABLED is set on the same settings object the client was built with, so the same
        // lookup is now expected to find nothing.
        settings.set(PAC_DISABLED, true);
        assertFalse(pac.getAvailablePlugin("my.addon").isDefined());
    }

    @Test
    public void catalogueTokensValidate()
    {
        // Cleared again in @After.
        System.setProperty(UpmSys.UPM_ON_DEMAND, "true");
        MockPlugins plugins = new MockPlugins();
        // setRemotable makes the shared mocked control handler report that it can control
        // my.addon.
        plugins.definePlugin("my.addon").setRemotable(true);
        PluginLicenseTokenValidatorImpl validator = new PluginLicenseTokenValidatorImpl(factory, plugins.accessor, plugins.pluginControlHandlerRegistry);

        assertTrue(validator.validate("my.addon", "good"));
        assertFalse(validator.validate("my.addon", "bad"));
    }

    @Test(expected = MpacException.class)
    public void noCatalogueSettingIsAnError()
    {
        // Clearing the property set in @Before leaves the factory with no catalogue to read.
        System.clearProperty(CATALOGUE_PROPERTY);
        factory.getMarketplaceClient();
    }
}
