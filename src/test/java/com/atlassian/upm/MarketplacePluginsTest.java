/*
 * Checks that MarketplacePlugins.getUpdateIncreasingScopes reports only the permissions an update
 * adds over the installed version. Each test stubs pacClient to return the Marketplace listing for
 * the installed key and version, then passes the candidate update. It expects the permissions
 * present in the update but absent from that listing. Setup builds two listings for the same key:
 * a lower one holding permission1 and a higher one holding permission1 and permission2. The
 * installed plugin comes from MockPlugins as a JSON Connect plugin at VERSION. One test redefines
 * it as XML Connect and expects no permissions even when the update adds one.
 */
package com.atlassian.upm;

import com.atlassian.marketplace.client.model.ModelBuilders;
import com.atlassian.marketplace.client.model.PluginPermission;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.rest.representations.PluginPermissionRepresentation;
import com.atlassian.upm.rest.representations.UpmRepresentationFactory;
import com.atlassian.upm.test.MockPlugins;
import com.google.common.collect.Lists;

import java.net.URI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.marketplace.client.model.AddonType.PLUGINS_3;
import static com.atlassian.marketplace.client.model.ModelBuilders.links;
import static com.atlassian.marketplace.client.model.ModelBuilders.versionDeployment;
import static com.atlassian.upm.api.util.Option.some;
import static com.google.common.collect.Iterables.getOnlyElement;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.emptyIterable;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.is;
import static org.hamcrest.Matchers.iterableWithSize;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class MarketplacePluginsTest
{
    private static final String PLUGIN_KEY = "pluginkey";
    private static final String VERSION = "1";
    /**
     * Only fills the required descriptor and alternate links in buildPlugin, so any syntactically
     * valid URI works.
     */
    private static final URI DUMMY_URI = URI.create("http://path/to/somewhere");

    @Mock
    UpmRepresentationFactory representationFactory;

    @Mock
    PacClient pacClient;

    @Mock
    Plugin plugin;

    @Mock
    PluginPermissionRepresentation pluginPermissionRep;

    @Mock
    PluginPermission permission1;

    @Mock
    PluginPermission permission2;

    /**
     * Both listings share PLUGIN_KEY and differ only in their permission sets, so a test picks
     * which one plays the installed version and which one plays the update.
     */
    com.atlassian.marketplace.client.model.Plugin lowerPermissionPlugin, higherPermissionPlugin;

    MockPlugins mockPlugins = new MockPlugins();

    @Before
    public void setup() throws Exception
    {
        // Distinct keys let the first test check, through getKey, which permission came back.
        when(permission1.getKey()).thenReturn("permission1");
        when(permission2.getKey()).thenReturn("permission2");

        lowerPermissionPlugin = buildPlugin(PLUGIN_KEY, Lists.newArrayList(permission1));
        higherPermissionPlugin = buildPlugin(PLUGIN_KEY, Lists.newArrayList(permission1, permission2));

        // The version must equal VERSION, because the pacClient stubs in each test only answer for
        // (PLUGIN_KEY, VERSION).
        mockPlugins.definePlugin(PLUGIN_KEY).setVersion(VERSION).setJsonConnect(true);
        // getOrElse(null) leaves plugin null if the definition were not found, so later calls
        // would fail rather than silently use the mock field.
        this.plugin = mockPlugins.retriever.getPlugin(PLUGIN_KEY).getOrElse((Plugin) null);

        when(representationFactory.createPluginPermissionRepresentation(permission2)).thenReturn(pluginPermissionRep);
        when(pluginPermissionRep.getKey()).thenReturn("permission2");
    }

    @Test
    public void testGettingIncreasedPermissions() throws Exception
    {
        // Installed version holds {permission1}, the update holds {permission1, permission2}, so
        // the difference is exactly {permission2}.
        when(pacClient.getAvailablePluginVersion(PLUGIN_KEY, VERSION)).thenReturn(some(lowerPermissionPlugin));
        Iterable<PluginPermission> permissions = MarketplacePlugins.getUpdateIncreasingScopes(some(higherPermissionPlugin), plugin, pacClient);
        assertThat(permissions, is(iterableWithSize(1)));
        assertThat(getOnlyElement(permissions).getKey(), equalTo("permission2"));
    }

    @Test
    public void testGettingIncreasedPermissionsForXmlConnect() throws Exception
    {
        // Redefining the same key replaces the JSON Connect plugin from setup, so the lookup below
        // returns an XML Connect plugin instead.
        this.mockPlugins.definePlugin(PLUGIN_KEY).setVersion(VERSION).setXmlConnect(true);
        this.plugin = mockPlugins.retriever.getPlugin(PLUGIN_KEY).getOrElse((Plugin) null);

        when(pacClient.getAvailablePluginVersion(PLUGIN_KEY, VERSION)).thenReturn(some(lowerPermissionPlugin));

        Iterable<PluginPermission> permissions = MarketplacePlugins.getUpdateIncreasingScopes(some(higherPermissionPlugin), plugin, pacClient);
        // Same permission sets as the first test, yet nothing is reported once the plugin is XML
        // Connect.
        assertThat(permissions, is(emptyIterable()));
    }

    @Test
    public void testGettingTheSamePermissions() throws Exception
    {
        when(pacClient.getAvailablePluginVersion(PLUGIN_KEY, VERSION)).thenReturn(some(lowerPermissionPlugin));

        // Update and installed listing are the same object, so no permission is new.
        Iterable<PluginPermission> permissions = MarketplacePlugins.getUpdateIncreasingScopes(some(lowerPermissionPlugin), plugin, pacClient);

        assertThat(permissions, is(emptyIterable()));
    }

    @Test
    public void testGettingReducedPermissions() throws Exception
    {
        // The installed listing has more permissions than the update; dropped permissions do not
        // count as increases.
        when(pacClient.getAvailablePluginVersion(PLUGIN_KEY, VERSION)).thenReturn(some(higherPermissionPlugin));

        Iterable<PluginPermission> permissions = MarketplacePlugins.getUpdateIncreasingScopes(some(lowerPermissionPlugin), plugin, pacClient);

        assertThat(permissions, is(emptyIterable()));
    }

    /**
     * Builds a one-version listing with add-on type PLUGINS_3 whose deployment carries the given
     * permissions. Those permissions are what getUpdateIncreasingScopes compares.
     */
    private com.atlassian.marketplace.client.model.Plugin buildPlugin(
        final String pluginKey, Iterable<PluginPermission> permissions)
    {
        ModelBuilders.LinksBuilder links = links().put("descriptor", DUMMY_URI).put("alternate", DUMMY_URI);

        return ModelBuilders.plugin()
                        .pluginKey(pluginKey)
                        .name(pluginKey + "NAME")
                        .version(ModelBuilders.pluginVersion()
                                        .links(links.build())
                                        .version("1")
                                        .addonType(PLUGINS_3)
                                        .deployment(versionDeployment().permissions(permissions).build()).build())
                        .build();
    }

}
