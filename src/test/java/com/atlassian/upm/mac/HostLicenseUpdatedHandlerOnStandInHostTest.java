/*
 * Runs HostLicenseUpdatedHandlerImpl against a StandInPluginSystem host whose licence source is a
 * RefusingLicenseSource, with the UPM on-demand system property set to true. The handler shares
 * the licence provider, entity factory and scheduler with a PluginLicenseRepository. After the
 * handler runs and the scheduler's triggered jobs are awaited, the test can check several things
 * through those shared objects: no licence was stored, no embedded licence changed, no plugin
 * reached the host, and neither the marketplace client mock nor the installer mock was touched.
 * The property's earlier value is put back afterwards, so later tests see the JVM as before.
 */
package com.atlassian.upm.mac;

import com.atlassian.upm.UpmSys;
import com.atlassian.upm.core.PluginDownloadService;
import com.atlassian.upm.core.PluginEnablementService;
import com.atlassian.upm.core.PluginFactory;
import com.atlassian.upm.core.PluginInstallationService;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.core.SafeModeAccessorImpl;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProviderImpl;
import com.atlassian.upm.license.internal.LicenseEntityFactory;
import com.atlassian.upm.license.internal.PluginLicenseRepository;
import com.atlassian.upm.license.internal.event.PluginLicenseEventPublisherRegistry;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.schedule.UpmSchedulerImpl;
import com.google.common.collect.Iterables;

import org.junit.Test;

import standin.RefusingLicenseSource;
import standin.StandInPluginSystem;
import standin.StandInUsers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verifyZeroInteractions;

public class HostLicenseUpdatedHandlerOnStandInHostTest
{
    @Test
    public void onDemandTheHandlerFindsNoLicenceAndInstallsNothing()
    {
        // setProperty returns the earlier value, or null when there was none; the finally block
        // relies on this to restore or clear the property.
        String onDemand = System.setProperty(UpmSys.UPM_ON_DEMAND, "true");
        StandInPluginSystem host = new StandInPluginSystem();
        HostLicenseProviderImpl licenses = new HostLicenseProviderImpl(new RefusingLicenseSource());
        LicenseEntityFactory factory = new LicenseEntityFactory();
        PluginLicenseRepository repository = new PluginLicenseRepository(licenses, factory);
        UpmSchedulerImpl scheduler = new UpmSchedulerImpl();
        PacClient pacClient = mock(PacClient.class);
        PluginInstallationService installer = mock(PluginInstallationService.class);
        try
        {
            HostLicenseUpdatedHandler handler = new HostLicenseUpdatedHandlerImpl(new PluginEnablementService(host),
                new PluginRetriever(host, new PluginFactory(host)), licenses, repository, scheduler, pacClient,
                new PluginDownloadService(), installer, new PermissionEnforcer(new StandInUsers()), factory,
                mock(AuditLogService.class), new SafeModeAccessorImpl(), new PluginLicenseEventPublisherRegistry());

            handler.handleUpdatedHostLicense();
            // Work the handler hands to the scheduler may still be pending here; waiting lets the
            // assertions below see its effects instead of racing it.
            scheduler.waitForTriggeredJobs();

            assertFalse(repository.getPluginLicense("com.example.addon").isDefined());
            assertTrue(Iterables.isEmpty(handler.getChangedEmbeddedPluginLicenses()));
            assertTrue(host.getPlugins().isEmpty());
            verifyZeroInteractions(pacClient, installer);
        }
        finally
        {
            // Destroying the scheduler sits in finally so it happens even when an assertion above
            // fails.
            scheduler.destroy();
            if (onDemand == null)
            {
                System.clearProperty(UpmSys.UPM_ON_DEMAND);
            }
            else
            {
                System.setProperty(UpmSys.UPM_ON_DEMAND, onDemand);
            }
        }
    }
}
