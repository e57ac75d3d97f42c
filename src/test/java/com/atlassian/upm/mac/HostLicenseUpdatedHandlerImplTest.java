/*
 * Tests the handler that reacts to an updated host license by installing or enabling the plugins
 * whose keys that license embeds. All collaborators are Mockito mocks stubbed in init(). By
 * default the host license embeds one key, its plugin license is an active, auto-renewing
 * evaluation subscription, the marketplace lists a remotable version of it, and a download returns
 * a file. Each test overrides one stub or defines installed plugins through MockPlugins, calls
 * handleUpdatedHostLicense(), waits for the scheduler's jobs and then checks the installer or
 * enabler mocks. The on-demand system property is switched on for the whole class.
 */
package com.atlassian.upm.mac;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.marketplace.client.model.ModelBuilders.LinksBuilder;
import com.atlassian.marketplace.client.model.Plugin;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.PluginDownloadService;
import com.atlassian.upm.core.PluginDownloadService.DownloadResult;
import com.atlassian.upm.core.PluginDownloadService.ProgressTracker;
import com.atlassian.upm.core.PluginEnablementService;
import com.atlassian.upm.core.PluginInstallationService;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.atlassian.upm.license.internal.LicenseEntityFactory;
import com.atlassian.upm.license.internal.PluginLicenseRepository;
import com.atlassian.upm.license.internal.event.PluginLicenseEventPublisherRegistry;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.schedule.MockUpmScheduler;
import com.atlassian.upm.schedule.UpmScheduler;
import com.atlassian.upm.test.MockPlugins;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.File;
import java.net.URI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.marketplace.client.model.AddonType.PLUGINS_2;
import static com.atlassian.marketplace.client.model.AddonType.PLUGINS_3;
import static com.atlassian.marketplace.client.model.ModelBuilders.links;
import static com.atlassian.marketplace.client.model.ModelBuilders.plugin;
import static com.atlassian.marketplace.client.model.ModelBuilders.pluginVersion;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.is;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.verifyNoMoreInteractions;
import static org.mockito.Mockito.verifyZeroInteractions;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class HostLicenseUpdatedHandlerImplTest
{
    private static final String PLUGIN_KEY = "pluginkey";
    private static final String PLUGIN_KEY2 = "pluginkey2";
    private static final String VERSION = "1.0";
    private static final URI DUMMY_URI = URI.create("http://path/to/somewhere");
    
    /**
     * Passed into both download results and expected again as the content type in every verified
     * install call.
     */
    private static final Option<String> CONTENT_TYPE = Option.some("content-type");

    @Mock PluginEnablementService enabler;
    @Mock HostLicenseProvider hostLicenseProvider;
    @Mock PluginLicenseRepository licenseRepository;
    @Mock PacClient pacClient;
    @Mock PluginDownloadService downloadService;
    @Mock PluginInstallationService installer;
    @Mock PermissionEnforcer permissionEnforcer;
    @Mock LicenseEntityFactory licenseEntityFactory;
    @Mock AuditLogService auditLogService;
    @Mock SafeModeAccessor safeMode;
    @Mock PluginLicenseEventPublisherRegistry publisherRegistry;
    
    @Mock ProductLicense hostLicense;
    @Mock PluginLicense pluginLicense;
    /**
     * Built, not mocked, so its links and add-on type can vary between remotable and non-remotable
     * cases.
     */
    Plugin availablePlugin;
    @Mock File downloadedFile;
    PluginDownloadService.DownloadResult downloadResult;

    /**
     * The second set mirrors the first, so tests can embed two keys or supply two host licenses.
     */
    @Mock ProductLicense hostLicense2;
    @Mock PluginLicense pluginLicense2;
    Plugin availablePlugin2;
    @Mock File downloadedFile2;
    DownloadResult downloadResult2;
    
    /**
     * Plugins defined here are what the handler sees as installed, because its retriever is passed
     * to the handler's constructor.
     */
    MockPlugins mockPlugins = new MockPlugins();
    UpmScheduler scheduler;
    HostLicenseUpdatedHandler handler; 
    
    @Before
    public void setup() throws Exception
    {
        // These are built before init() because init() stubs the marketplace client to return
        // these exact objects.
        availablePlugin = buildPlugin(PLUGIN_KEY, true);
        availablePlugin2 = buildPlugin(PLUGIN_KEY2, true);
        init();
    }

    @BeforeClass
    public static void setOnDemand()
    {
        System.setProperty("atlassian.upm.on.demand", "true");
    }

    @AfterClass
    public static void undoOnDemand()
    {
        System.setProperty("atlassian.upm.on.demand", "false");
    }

    private void init() throws Exception
    {
        // Each result pairs a mock file with the plugin's display name, and the install checks
        // match on that same pair.
        downloadResult = new PluginDownloadService.DownloadResult(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE);
        downloadResult2 = new PluginDownloadService.DownloadResult(downloadedFile2, getName(PLUGIN_KEY2), CONTENT_TYPE);

        // All four flags start true for both licenses; a test sets one to false to exercise a case
        // where installation is skipped.
        when(pluginLicense.isSubscription()).thenReturn(true);
        when(pluginLicense.isAutoRenewal()).thenReturn(true);
        when(pluginLicense.isActive()).thenReturn(true);
        when(pluginLicense.isEvaluation()).thenReturn(true);
        when(licenseRepository.getPluginLicense(PLUGIN_KEY)).thenReturn(Option.some(pluginLicense));

        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY));
        when(pacClient.getAvailablePlugin(PLUGIN_KEY)).thenReturn(Option.some(availablePlugin));

        when(pluginLicense2.isSubscription()).thenReturn(true);
        when(pluginLicense2.isAutoRenewal()).thenReturn(true);
        when(pluginLicense2.isActive()).thenReturn(true);
        when(pluginLicense2.isEvaluation()).thenReturn(true);
        when(licenseRepository.getPluginLicense(PLUGIN_KEY2)).thenReturn(Option.some(pluginLicense2));

        // The second host license also embeds PLUGIN_KEY rather than PLUGIN_KEY2, so two licenses
        // point at the same plugin in the single-installation test.
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense2)).thenReturn(ImmutableList.of(PLUGIN_KEY));
        when(pacClient.getAvailablePlugin(PLUGIN_KEY2)).thenReturn(Option.some(availablePlugin2));

        // Downloads are matched on the URI and the label "name version", for example
        // "pluginkeyNAME 1.0"; any other label gets Mockito's default null instead of a result.
        when(downloadService.downloadPlugin(
                eq(DUMMY_URI),
                eq(Option.some(getName(PLUGIN_KEY) + " " + VERSION)),
                any(ProgressTracker.class))
            ).thenReturn(downloadResult);
        when(downloadService.downloadPlugin(
            eq(DUMMY_URI),
            eq(Option.some(getName(PLUGIN_KEY2) + " " + VERSION)),
            any(ProgressTracker.class))
        ).thenReturn(downloadResult2);

        when(hostLicenseProvider.getHostApplicationLicense()).thenReturn(Option.some(hostLicense));
        // Any host license and key with no installed plugin and a true flag yields pluginLicense,
        // so this stub does not depend on which key is asked for.
        when(licenseEntityFactory.getPluginLicense(any(ProductLicense.class), anyString(),
            eq(Option.none(com.atlassian.plugin.Plugin.class)), anyString(), eq(true))).thenReturn(pluginLicense);
        
        // A fresh scheduler and handler are made on each call, so a test that runs init() again
        // starts from clean state with its new stubs.
        scheduler = new MockUpmScheduler();
        
        handler = new HostLicenseUpdatedHandlerImpl(enabler, mockPlugins.retriever, hostLicenseProvider,
            licenseRepository, scheduler, pacClient, downloadService, installer, permissionEnforcer, 
            licenseEntityFactory, auditLogService, safeMode, publisherRegistry);        
    }
    
    private Plugin buildPlugin(String key, boolean remotable)
    {
        LinksBuilder links = links().put("descriptor", DUMMY_URI).put("alternate", DUMMY_URI);
        // A non-remotable version gets an extra binary link and the PLUGINS_2 type; a remotable
        // one has only descriptor and alternate links and PLUGINS_3.
        if (!remotable)
        {
            links.put("binary", DUMMY_URI);
        }        
        return plugin().pluginKey(key).name(getName(key))
                .version(pluginVersion().links(links.build()).version(VERSION)
                        .addonType(remotable ? PLUGINS_3: PLUGINS_2).build()).build();
    }
    
    private String getName(String key)
    {
        // For example "pluginkey" becomes "pluginkeyNAME", the name used in both download labels
        // and install checks.
        return key + "NAME";
    }

    @Test
    public void testNoInstallationsWhenNoNewPluginKeysAreEmbeddedInHostLicense()
    {
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.<String>of());

        handler.handleUpdatedHostLicense();
        // Checks wait for triggered jobs so that any work the handler passed to the scheduler is
        // finished before the mocks are inspected.
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }
    
    @Test
    public void testNoInstallationsWhenPluginIsAlreadyInstalled()
    {
        // A plugin defined with no further settings counts as installed, and the enablement tests
        // treat it as already enabled.
        mockPlugins.definePlugin(PLUGIN_KEY);

        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }

    @Test
    public void testNoInstallationsWhenPluginLicenseIsNotRenewed()
    {
        // Only this one flag changes; the license stays active, so the skip is down to
        // auto-renewal alone.
        when(pluginLicense.isAutoRenewal()).thenReturn(false);

        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }
    
    @Test
    public void testNoInstallationsWhenPluginLicenseIsNotActive()
    {
        // An inactive license is expected to block installation even though it still auto-renews.
        when(pluginLicense.isActive()).thenReturn(false);

        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }

    
    @Test
    public void testPluginInstallationWhenPluginLicenseIsRenewedAndNotInstalled()
    {
        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        // Exactly one install of the first downloaded file, with its name, the content type and
        // false as the last argument.
        verify(installer).install(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE, false);
    }
    
    @Test
    public void testOnlyOnePluginInstallationWhenIndicatedFromMultipleHostLicenses()
    {
        // Both host licenses embed PLUGIN_KEY, so the handler sees the same key twice.
        when(hostLicenseProvider.getHostApplicationLicense()).thenReturn(ImmutableList.of(hostLicense, hostLicense2));
        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        verify(installer).install(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE, false);
        // Checks that the shared key was not installed a second time for the second license.
        verifyNoMoreInteractions(installer);
    }

    @Test
    public void testMultiplePluginInstallationsIfEmbeddedAtTheSameTime()
    {
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY, PLUGIN_KEY2));
        
        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        // File and name are left open here; only the count of two and the shared content type and
        // flag are checked.
        verify(installer, times(2)).install(any(File.class), any(String.class), eq(CONTENT_TYPE), eq(false));
    }
    
    @Test
    public void testCorrectInstallationIfEmbeddingBothRenewedAndUnrenewedLicensesAtTheSameTime()
    {
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY, PLUGIN_KEY2));
        // The second plugin's license now fails the renewal check, while the first plugin's
        // license still passes.
        when(pluginLicense2.isAutoRenewal()).thenReturn(false);
        
        handler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        // The first plugin is still expected to install even though the second one in the same
        // batch does not.
        verify(installer).install(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE, false);
    }
    
    
    @Test
    public void testNewlyActivatedLicenseResultsInPluginInstallation()
    {
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(installer).install(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE, false);
    }

    @Test
    public void testNewlyActivatedLicense2ResultsInPluginInstallation()
    {
        // With only the second key embedded, the handler must use the second download's file and
        // name.
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY2));
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(installer).install(downloadedFile2, getName(PLUGIN_KEY2), CONTENT_TYPE, false);
    }
    
    @Test
    public void testNewlyActivatedLicensesResultsInMultiplePluginInstallation()
    {
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY, PLUGIN_KEY2));
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(installer).install(downloadedFile, getName(PLUGIN_KEY), CONTENT_TYPE, false);
        verify(installer).install(downloadedFile2, getName(PLUGIN_KEY2), CONTENT_TYPE, false);
    }

    @Test
    public void testNewlyActivatedNonRemotablePluginDoesNotResultInPluginInstallation() throws Exception
    {
        // Rebuilding the listing alone would not reach the handler, because the marketplace stub
        // still returns the old object; init() re-stubs it and makes a new handler.
        availablePlugin = buildPlugin(PLUGIN_KEY, false);
        init();
        
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }
    
    @Test
    public void testNewlyActivatedLicensesDoNotResultInInstallationIfInSafeMode()
    {
        when(hostLicenseProvider.getEmbeddedPluginKeys(hostLicense)).thenReturn(ImmutableList.of(PLUGIN_KEY, PLUGIN_KEY2));
        // Safe mode blocks every install here, even with two qualifying keys.
        when(safeMode.isSafeMode()).thenReturn(true);

        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verifyZeroInteractions(installer);
    }
    
    @Test
    public void testPluginInstallationDoesNotHappenWhenNotOnDemand()
    {
        try
        {
            // The finally block restores the property, so later tests in the class still run in
            // on-demand mode.
            undoOnDemand();
            handler.handleUpdatedHostLicense();        
            scheduler.waitForTriggeredJobs();
            verifyZeroInteractions(installer);
        }
        finally
        {
            setOnDemand();
        }
    }
    
    @Test
    public void testEnablementWhenPluginIsDisabledAndEnabledByDefault()
    {
        // A disabled plugin that is enabled by default should be enabled exactly once.
        mockPlugins.definePlugin(PLUGIN_KEY).setEnabled(false);

        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(enabler, times(1)).enablePlugin(PLUGIN_KEY);
    }
    
    @Test
    public void testNoEnablementWhenPluginIsDisabledAndNotEnabledByDefault()
    {
        // Both disabled and not enabled by default, so enabling is expected to be left alone.
        mockPlugins.definePlugin(PLUGIN_KEY).setEnabled(false).setEnabledByDefault(false);

        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(enabler, times(0)).enablePlugin(PLUGIN_KEY);
    }

    @Test
    public void testNoEnablementWhenPluginIsAlreadyEnabled()
    {
        // Already installed and enabled, so neither enabling nor installing is expected.
        mockPlugins.definePlugin(PLUGIN_KEY);
        
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(enabler, times(0)).enablePlugin(PLUGIN_KEY);
    }
    
    @Test
    public void testEnablementWhenInSafeMode()
    {
        mockPlugins.definePlugin(PLUGIN_KEY).setEnabled(false);
        // Safe mode stops installs but, per this test, enabling an installed plugin still goes
        // ahead.
        when(safeMode.isSafeMode()).thenReturn(true);
        
        handler.handleUpdatedHostLicense();        
        scheduler.waitForTriggeredJobs();
        verify(enabler, times(1)).enablePlugin(PLUGIN_KEY);
    }

    @Test
    public void testGetChangedEmbeddedPluginLicensesEmptyListIfThereAreNoChanges()
    {
        mockPlugins.definePlugin(PLUGIN_KEY);
        // The stored previous copy is the current license itself, so no embedded plugin license
        // counts as changed.
        handler.updateCopyOfPreviousHostLicense(hostLicense);

        assertThat(Iterables.size(handler.getChangedEmbeddedPluginLicenses()), is(0));
    }
    
    @Test    
    public void testGetChangedEmbeddedPluginLicensesReturnsAllUpdatedPluginsWhenPreviousLicenseIsBlank()
    {
        mockPlugins.definePlugin(PLUGIN_KEY);

        // With no previous copy, every embedded key counts as changed; the default license embeds
        // one key, so one result.
        handler.updateCopyOfPreviousHostLicense(null);
        
        assertThat(Iterables.size(handler.getChangedEmbeddedPluginLicenses()), is(1));
    }
}
