/*
 * Installs a plugin jar through a fully wired UpmPluginInstallationService and checks both the
 * install and its effect on stored plugin requests. Setup seeds in-memory settings with one stored
 * request for the test key by a user who exists, builds a real PluginSettingsPluginRequestStore
 * over them, and hands that store to the service. The same settings object also backs the update
 * request and licence token stores, and each test gets fresh objects from setUp.
 */
package com.atlassian.upm.install;

import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.templaterenderer.TemplateRenderer;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.PluginFactory;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.analytics.AnalyticsLogger;
import com.atlassian.upm.core.install.ConnectPluginInstallHandlerRegistryImpl;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.impl.PluginSettingsPluginUpdateRequestStore;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.atlassian.upm.mail.UpmMailSenderService;
import com.atlassian.upm.notification.ManualUpdateRequiredNotificationService;
import com.atlassian.upm.notification.PluginRequestNotificationChecker;
import com.atlassian.upm.request.PluginRequestFactory;
import com.atlassian.upm.request.PluginRequestStore;
import com.atlassian.upm.request.PluginSettingsPluginRequestStore;
import com.atlassian.upm.rest.UpmUriBuilder;
import com.atlassian.upm.rest.representations.UpmLinkBuilder;
import com.atlassian.upm.schedule.MockUpmScheduler;
import com.atlassian.upm.spi.PluginControlHandler;
import com.atlassian.upm.spi.PluginInstallException;
import com.atlassian.upm.spi.PluginInstallHandler;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileOutputStream;
import java.util.jar.Manifest;
import java.util.jar.JarOutputStream;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import standin.InMemoryClusterLocks;
import standin.InMemoryPluginSettings;
import standin.StandInPluginSystem;
import standin.StandInUsers;

import static com.atlassian.test.TransactionTemplates.simpleTransaction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

public class InstallJarTest
{
    /**
     * Plugin key shared by the seeded request and the jar's Bundle-SymbolicName, so the install
     * can be matched to the request.
     */
    private static final String KEY = "com.example.addon";

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Plays the host plugin system for the factory, the retriever and the service, and is also the
     * only install handler in the registry.
     */
    private final StandInPluginSystem plugins = new StandInPluginSystem();
    private PluginRequestStore requests;
    private UpmPluginInstallationService service;

    @Before
    public void setUp()
    {
        InMemoryPluginSettings settings = new InMemoryPluginSettings();
        // The settings key repeats the store's private KEY string exactly; under any other key the
        // store would read no requests, and the final assertion would pass without proving
        // anything.
        settings.put(PluginSettingsPluginRequestStore.class.getName() + ":requests:requests_v2", ImmutableList.of(
            "{\"pluginKey\":\"" + KEY + "\",\"pluginName\":\"Example\",\"timestamp\":1234,\"user\":{\"userKey\":\"alice\"}}"));
        StandInUsers users = new StandInUsers();
        // The user must exist: the store hides a request whose profile lookup returns null, which
        // would also leave the result empty.
        users.addUser("alice", "alice@example.com", false, false);
        requests = new PluginSettingsPluginRequestStore(settings, new PluginRequestFactory(users), new UpmLinkBuilder(),
            new UpmUriBuilder(), users, new MockUpmScheduler(), new InMemoryClusterLocks(), new ObjectMapper());
        PluginFactory factory = new PluginFactory(plugins);
        service = new UpmPluginInstallationService(new AnalyticsLogger(), mock(AuditLogService.class),
            mock(I18nResolver.class), plugins, factory,
            new ConnectPluginInstallHandlerRegistryImpl(ImmutableList.<PluginInstallHandler>of(plugins)),
            new PluginRetriever(plugins, factory), mock(SafeModeAccessor.class), simpleTransaction(),
            new PluginSettingsPluginUpdateRequestStore(settings), new LicenseTokenStore(settings), requests,
            mock(PluginRequestNotificationChecker.class), new UpmMailSenderService(users, mock(TemplateRenderer.class)),
            users, new MockUpmScheduler(), mock(ManualUpdateRequiredNotificationService.class),
            new PluginControlHandlerRegistry(ImmutableList.<PluginControlHandler>of()));
    }

    @Test
    public void jarIsInstalledEnabledAndItsRequestsAreGone() throws Exception
    {
        File jar = folder.newFile("addon.jar");
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        manifest.getMainAttributes().putValue("Bundle-SymbolicName", KEY + ";singleton:=true");
        manifest.getMainAttributes().putValue("Bundle-Version", "1.2");
        // Writes a jar that holds only a manifest and no entries; the symbolic name carries the
        // key plus a directive after the semicolon.
        new JarOutputStream(new FileOutputStream(jar), manifest).close();

        // The returned plugin reports the Bundle-Version, and the last check shows that installing
        // removed the seeded request for the key.
        assertEquals("1.2", service.install(jar, "addon.jar", Option.none(String.class), false).getVersion());
        assertTrue(plugins.isPluginEnabled(KEY));
        assertFalse(requests.getRequests(KEY).iterator().hasNext());
    }

    @Test (expected = PluginInstallException.class)
    public void fileThatIsNoPluginJarIsRefused() throws Exception
    {
        // folder.newFile creates an empty file, which is not a jar, so the install throws
        // PluginInstallException.
        service.install(folder.newFile("notes.txt"), "notes.txt", Option.none(String.class), false);
    }
}
