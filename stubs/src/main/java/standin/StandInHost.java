// Stand-in host: does the host application's part and no more. It makes the host's services,
// makes the plug-in's classes as the host's container would, sets them going, and serves the
// plug-in's two pages with Jetty on localhost. Part of the host that runs the plug-in here, not of
// the plug-in.
package standin;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.websudo.WebSudoManager;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.UpmSys;
import com.atlassian.upm.core.PluginDownloadService;
import com.atlassian.upm.core.PluginEnablementService;
import com.atlassian.upm.core.PluginFactory;
import com.atlassian.upm.core.PluginInstallationService;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.SafeModeAccessorImpl;
import com.atlassian.upm.core.analytics.AnalyticsLogger;
import com.atlassian.upm.core.install.ConnectPluginInstallHandlerRegistryImpl;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.core.pac.MarketplaceClientFactory;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.impl.PluginSettingsPluginUpdateRequestStore;
import com.atlassian.upm.install.UpmPluginInstallationService;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.atlassian.upm.license.internal.HostLicenseProviderImpl;
import com.atlassian.upm.license.internal.LicenseEntityFactory;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.atlassian.upm.license.internal.PluginLicenseRepository;
import com.atlassian.upm.license.internal.event.PluginLicenseEventPublisherRegistry;
import com.atlassian.upm.mac.HostLicenseUpdatedHandler;
import com.atlassian.upm.mac.HostLicenseUpdatedHandlerImpl;
import com.atlassian.upm.mail.UpmMailSenderService;
import com.atlassian.upm.notification.ManualUpdateRequiredNotificationService;
import com.atlassian.upm.notification.PluginRequestNotificationChecker;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.pac.PacClientImpl;
import com.atlassian.upm.request.PluginRequestFactory;
import com.atlassian.upm.request.PluginRequestStore;
import com.atlassian.upm.request.PluginSettingsPluginRequestStore;
import com.atlassian.upm.rest.UpmUriBuilder;
import com.atlassian.upm.rest.representations.UpmLinkBuilder;
import com.atlassian.upm.schedule.PluginUpdateCheckJob;
import com.atlassian.upm.schedule.UpmSchedulerImpl;
import com.atlassian.upm.servlet.DacLandingPageServlet;
import com.atlassian.upm.servlet.PluginFinderServlet;
import com.atlassian.upm.servlet.PluginManagerHandler;
import com.atlassian.upm.spi.PluginControlHandler;
import com.atlassian.upm.spi.PluginInstallHandler;
import com.atlassian.upm.upgrade.PrivateListingsUpgradeTask;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.ObjectMapper;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Starts on the port that the system property {@value #PORT} gives (default 8080).
 */
public class StandInHost
{
    public static final String PORT = "upm.port";

    public static void main(String[] args) throws Exception
    {
        int port = Integer.getInteger(PORT, 8080);
        String baseUrl = "http://localhost:" + port;

        // The host's services
        InMemoryPluginSettings settings = new InMemoryPluginSettings();
        ApplicationProperties applicationProperties = new ApplicationProperties()
        {
            public String getDisplayName()
            {
                return "Stand-in host";
            }

            public String getBuildNumber()
            {
                return "1";
            }
        };
        InMemoryClusterLocks locks = new InMemoryClusterLocks();
        StandInUsers users = new StandInUsers();
        users.addUser("user", "user@localhost", false, false);
        users.addUser("admin", "admin@localhost", true, false);
        users.addUser("sysadmin", "sysadmin@localhost", true, true);
        StandInPluginSystem pluginSystem = new StandInPluginSystem();
        VelocityTemplateRenderer renderer = new VelocityTemplateRenderer();
        AuditLogService auditLog = new AuditLogService()
        {
        };

        // The plug-in's classes, as the host's container makes them
        UpmInformation upm = new UpmInformation()
        {
        };
        SysPersisted sysPersisted = new SysPersisted(settings, applicationProperties, locks);
        // A Spring container calls afterPropertiesSet by itself once a bean is built and wired. No
        // container runs here, so it is called by hand, straight after the constructor and before
        // sysPersisted is passed to any other class.
        sysPersisted.afterPropertiesSet();
        PluginFactory pluginFactory = new PluginFactory(pluginSystem);
        PluginRetriever pluginRetriever = new PluginRetriever(pluginSystem, pluginFactory);
        PacClient pacClient = new PacClientImpl(new MarketplaceClientFactory(), sysPersisted);
        LicenseTokenStore licenseTokenStore = new LicenseTokenStore(settings);
        UpmSchedulerImpl scheduler = new UpmSchedulerImpl();
        scheduler.registerJob(new PluginUpdateCheckJob(pluginRetriever, pacClient));
        PluginRequestStore requestStore = new PluginSettingsPluginRequestStore(settings, new PluginRequestFactory(users),
            new UpmLinkBuilder(), new UpmUriBuilder(), users, scheduler, locks, new ObjectMapper());
        SafeModeAccessor safeMode = new SafeModeAccessorImpl();
        PluginInstallationService installer = new UpmPluginInstallationService(new AnalyticsLogger(), auditLog,
            new I18nResolver()
            {
            }, pluginSystem, pluginFactory,
            new ConnectPluginInstallHandlerRegistryImpl(ImmutableList.<PluginInstallHandler>of(pluginSystem)),
            pluginRetriever, safeMode, new StandInTransactionTemplate(), new PluginSettingsPluginUpdateRequestStore(settings),
            licenseTokenStore, requestStore, new PluginRequestNotificationChecker()
            {
            }, new UpmMailSenderService(users, renderer), users, scheduler, new ManualUpdateRequiredNotificationService()
            {
            }, new PluginControlHandlerRegistry(ImmutableList.<PluginControlHandler>of()));
        PermissionEnforcer permissionEnforcer = new PermissionEnforcer(users);
        HostLicenseProvider hostLicenseProvider = new HostLicenseProviderImpl(new RefusingLicenseSource());
        LicenseEntityFactory licenseEntityFactory = new LicenseEntityFactory();
        HostLicenseUpdatedHandler licenceHandler = new HostLicenseUpdatedHandlerImpl(new PluginEnablementService(pluginSystem),
            pluginRetriever, hostLicenseProvider, new PluginLicenseRepository(hostLicenseProvider, licenseEntityFactory),
            scheduler, pacClient, new PluginDownloadService(), installer, permissionEnforcer, licenseEntityFactory, auditLog,
            safeMode, new PluginLicenseEventPublisherRegistry());
        PluginManagerHandler pages = new PluginManagerHandler(renderer, permissionEnforcer, new StandInLoginUris(baseUrl),
            new WebSudoManager()
            {
            }, upm, sysPersisted, hostLicenseProvider);

        // Set going
        boolean upgraded = new PrivateListingsUpgradeTask(upm, sysPersisted, licenseTokenStore).doUpgrade();
        System.out.println("Private-listings upgrade task: " + (upgraded ? "turned private listings on" : "left the setting as it was"));
        licenceHandler.handleUpdatedHostLicense();
        scheduler.waitForTriggeredJobs();
        System.out.println("Host licence updated handler: on demand " + UpmSys.isOnDemand() + ", "
            + Iterables.size(hostLicenseProvider.getHostApplicationLicense()) + " host licence(s), "
            + pluginSystem.getPlugins().size() + " plugin(s) installed");

        ServletContextHandler context = new ServletContextHandler();
        context.addFilter(new FilterHolder(new StandInSignIn(users)), "/*", EnumSet.of(DispatcherType.REQUEST));
        context.addServlet(new ServletHolder(new DacLandingPageServlet(pages)), "/landing");
        context.addServlet(new ServletHolder(new PluginFinderServlet(pages, permissionEnforcer)), "/finder");
        // A real host's login page signs a user in with their credentials. This one signs no one
        // in and only prints how to choose a user with the user parameter of a page's address.
        context.addServlet(new ServletHolder(new HttpServlet()
        {
            @Override
            protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException
            {
                response.setContentType("text/plain");
                response.getWriter().println("Stand-in host login: add ?user=NAME to a page's address.");
            }
        }), "/login");
        Server server = new Server(new InetSocketAddress("localhost", port));
        server.setHandler(context);
        server.start();
        System.out.println("Pages: " + baseUrl + "/landing?user=user and " + baseUrl + "/finder?user=sysadmin");
        server.join();
    }
}
