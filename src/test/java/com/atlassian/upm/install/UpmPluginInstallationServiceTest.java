/*
 * Tests that installing a jar through UpmPluginInstallationService has the expected side effects:
 * an update-check job is triggered when asked, and pending plugin requests for the installed key
 * are removed, logged to analytics and answered with emails. setUp stubs handler1 to accept the
 * fixed jar with no type and return a result holding the mock OSGi plugin. It also makes the
 * request store return an empty list for any key, so request handling only runs in tests that stub
 * a list for the plugin's key. Each test calls install once and checks the calls made on the
 * mocks.
 */
package com.atlassian.upm.install;

import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.sal.usercompatibility.UserProfile;
import com.atlassian.upm.Pairs.Pair;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.PluginUpdateRequestStore;
import com.atlassian.upm.analytics.event.PluginRequestCompletedAnalyticsEvent;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.analytics.AnalyticsLogger;
import com.atlassian.upm.core.install.ConnectPluginInstallHandlerRegistryImpl;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.core.rest.representations.PluginRepresentation;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.atlassian.upm.mail.EmailType;
import com.atlassian.upm.mail.UpmMailSenderService;
import com.atlassian.upm.notification.ManualUpdateRequiredNotificationService;
import com.atlassian.upm.notification.PluginRequestNotificationChecker;
import com.atlassian.upm.request.PluginRequest;
import com.atlassian.upm.request.PluginRequestStore;
import com.atlassian.upm.schedule.PluginUpdateCheckJob;
import com.atlassian.upm.schedule.UpmScheduler;
import com.atlassian.upm.schedule.UpmScheduler.RunMode;
import com.atlassian.upm.spi.PluginInstallException;
import com.atlassian.upm.spi.PluginInstallHandler;
import com.atlassian.upm.spi.PluginInstallResult;
import com.atlassian.upm.test.MockPlugins;
import com.atlassian.upm.test.MockPlugins.MockPluginInfo;
import com.atlassian.upm.test.TestRepresentationBuilder.PluginRepresentationBuilder;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.test.TransactionTemplates.simpleTransaction;
import static com.atlassian.upm.api.util.Option.none;
import static com.atlassian.upm.mail.EmailType.ADDON_REQUEST_FULFILLED;
import static com.atlassian.upm.schedule.UpmScheduler.RunMode.TRIGGERED_BY_USER;
import static com.google.inject.internal.ImmutableList.of;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Matchers.isA;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class UpmPluginInstallationServiceTest
{
    @Mock PluginController pluginController;
    @Mock ConnectPluginInstallHandlerRegistryImpl pluginInstallHandlerRegistry;
    @Mock PluginControlHandlerRegistry pluginControlHandlerRegistry;
    @Mock AuditLogService auditLogger;
    @Mock I18nResolver i18nResolver;
    @Mock AnalyticsLogger analytics;
    @Mock SafeModeAccessor safeMode;
    @Mock PluginUpdateRequestStore pluginUpdateRequestStore;
    @Mock LicenseTokenStore licenseTokenStore;
    @Mock PluginRequestStore pluginRequestStore;
    @Mock PluginRequestNotificationChecker pluginRequestNotificationChecker;
    @Mock UpmMailSenderService mailSenderService;
    @Mock UserManager userManager;
    @Mock UpmScheduler upmScheduler;
    @Mock ManualUpdateRequiredNotificationService manualUpdateNotificationService;
    /**
     * The install handler registry returns these two handlers in this order; only handler1 is
     * stubbed, so handler2 answers false to canInstallPlugin by Mockito's default.
     */
    @Mock PluginInstallHandler handler1;
    @Mock PluginInstallHandler handler2;
    /**
     * user is the remote user making the install and the author of most requests; user2 is a
     * second requester for the per-request email count.
     */
    @Mock UserProfile user;
    @Mock UserProfile user2;

    /**
     * Supplies the factory and retriever passed to the service, plus linked UPM and OSGi plugin
     * mocks for each defined key.
     */
    MockPlugins mockPlugins = new MockPlugins();

    Plugin plugin;
    com.atlassian.plugin.Plugin internalPlugin;
    PluginRepresentation pluginRep;

    UpmPluginInstallationService service;

    /**
     * The handler stubs match this exact path, so every install call must pass this same File.
     */
    static File PLUGIN_JAR_FILE = new File("nonexistent.jar");

    static String SOURCE = "source";
    static String PLUGIN_NAME = "the name";
    static String PLUGIN_KEY = "the.key";
    static String PLUGIN_VERSION = "the version";

    /**
     * handler1's stubs match only when the service passes an Option equal to this empty value.
     */
    static Option<String> NO_TYPE = Option.<String>none(String.class);

    @Before
    public void setUp()
    {
        // Defines the plugin under test, enabled and carrying the name and version constants; its
        // UPM and OSGi views are read out below.
        MockPluginInfo mp = mockPlugins.definePlugin(PLUGIN_KEY)
            .setEnabled(true)
            .setEnabledByDefault(true)
            .setName(PLUGIN_NAME)
            .setVersion(PLUGIN_VERSION);
        plugin = mp.upmPlugin;
        internalPlugin = mp.osgiPlugin;
        pluginRep = new PluginRepresentationBuilder().build();
        // Any key gets an empty request list unless a test stubs its own, so by default there are
        // no requests to remove, log or email about.
        when(pluginRequestStore.getRequests(anyString())).thenReturn(of());
        when(user.getUserKey()).thenReturn(new UserKey("username"));
        when(user.getUsername()).thenReturn("username");
        when(user.getEmail()).thenReturn("user@email.com");

        when(user2.getUserKey()).thenReturn(new UserKey("username2"));
        when(user2.getUsername()).thenReturn("username2");
        when(user2.getEmail()).thenReturn("user2@email.com");
        // The plugin reports the representation's key, so request stubs and checks keyed by
        // pluginRep.getKey() refer to the installed plugin.
        when(plugin.getKey()).thenReturn(pluginRep.getKey());

        // Calls definePlugin again for the same key, this time to mark it as using licensing.
        mockPlugins.definePlugin(PLUGIN_KEY).setUsesLicensing(true);
        // The remote user's key and profile both resolve to user.
        when(userManager.getRemoteUserKey()).thenReturn(new UserKey("username"));
        when(userManager.getUserProfile(user.getUserKey())).thenReturn(user);
        when(userManager.getUserProfile(user2.getUserKey())).thenReturn(user2);
        when(userManager.getRemoteUser()).thenReturn(user);
        // Email is on by default; requestAcceptedEmailIsNotSentWhenMailServiceIsDisabled turns it
        // off.
        when(mailSenderService.canSendEmail()).thenReturn(true);
        // Handlers come back in order handler1 then handler2.
        when(pluginInstallHandlerRegistry.getHandlers()).thenReturn(of(handler1, handler2));
        // No plugin control handlers are registered.
        when(pluginControlHandlerRegistry.getHandlers()).thenReturn(Collections.EMPTY_LIST);

        when(handler1.canInstallPlugin(PLUGIN_JAR_FILE, NO_TYPE)).thenReturn(true);

        // A successful install returns a result wrapping the OSGi view of the plugin defined
        // above.
        when(handler1.installPlugin(PLUGIN_JAR_FILE, NO_TYPE))
            .thenReturn(new PluginInstallResult(internalPlugin));

        // simpleTransaction() supplies the transaction template, so the service's transactional
        // work runs through a test template.
        service = new UpmPluginInstallationService(analytics, auditLogger, i18nResolver, pluginController,
            mockPlugins.factory, pluginInstallHandlerRegistry, mockPlugins.retriever, safeMode, simpleTransaction(),
            pluginUpdateRequestStore, licenseTokenStore, pluginRequestStore, pluginRequestNotificationChecker,
            mailSenderService, userManager, upmScheduler, manualUpdateNotificationService, pluginControlHandlerRegistry);

    }

    @Test
    public void updateCheckJobIsTriggeredAfterSuccessfulInstallIfRequested()
    {
        // The last argument true asks for an update check after the install.
        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), true);
        // The job must be triggered with the user-triggered run mode.
        verify(upmScheduler).triggerJob(PluginUpdateCheckJob.class, TRIGGERED_BY_USER);
    }

    @Test
    public void updateCheckJobIsNotTriggeredAfterSuccessfulInstallIfNotRequested()
    {
        // With false the job must not be triggered in that mode.
        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);
        verify(upmScheduler, never()).triggerJob(PluginUpdateCheckJob.class, TRIGGERED_BY_USER);
    }

    @Test
    public void updateCheckJobIsNotTriggeredAfterInstallFailure()
    {
        // This stub replaces the successful one from setUp for this test only.
        when(handler1.installPlugin(PLUGIN_JAR_FILE, NO_TYPE)).thenThrow(new PluginInstallException("boo"));

        // The install failure is swallowed, because this test checks only that no update check
        // gets scheduled.
        try
        {
            service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), true);
        }
        catch (PluginInstallException e)
        {
        }

        // Matching any RunMode means no trigger of the job is allowed in any mode, not just the
        // user-triggered one.
        Mockito.<UpmScheduler>verify(upmScheduler, never()).triggerJob(eq(PluginUpdateCheckJob.class), any(RunMode.class));
    }

    @Test
    public void requestsAreRemovedForInstalledPlugin()
    {
        // One request by user exists for the installed key.
        when(pluginRequestStore.getRequests(pluginRep.getKey())).thenReturn(of(createRequestBy(user)));

        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);

        // Requests are removed by the plugin key once it is installed.
        verify(pluginRequestStore).removeRequests(pluginRep.getKey());
    }

    @Test
    public void requestCompletionIsLoggedForInstalledPlugin()
    {
        when(pluginRequestStore.getRequests(pluginRep.getKey())).thenReturn(of(createRequestBy(user)));

        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);

        // At least one request-completed analytics event is logged when a request existed.
        verify(analytics).log(isA(PluginRequestCompletedAnalyticsEvent.class));
    }

    @Test
    public void requestCompletionIsNotLoggedIfNoRequestsExisted()
    {
        // Uses the empty request list from setUp.
        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);
        // With no requests, no completion event is logged.
        verify(analytics, never()).log(isA(PluginRequestCompletedAnalyticsEvent.class));
    }

    @Test
    public void requestAcceptedEmailIsSent()
    {
        when(pluginRequestStore.getRequests(pluginRep.getKey())).thenReturn(of(createRequestBy(user)));

        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);

        // The fulfilled-request email type is checked; the other arguments may hold any value.
        verify(mailSenderService)
                .sendUpmEmail(eq(ADDON_REQUEST_FULFILLED), any(Pair.class), any(Set.class), any(Iterable.class),
                        any(Map.class));
    }

    @Test
    public void requestAcceptedEmailIsSentForEachRequest()
    {
        // Two requests from different users for the same key.
        when(pluginRequestStore.getRequests(pluginRep.getKey())).thenReturn(of(createRequestBy(user), createRequestBy(user2)));

        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);

        // Two requests lead to exactly two emails, one per request.
        verify(mailSenderService, times(2))
                .sendUpmEmail(eq(ADDON_REQUEST_FULFILLED), any(Pair.class), any(Set.class), any(Iterable.class),
                        any(Map.class));
    }

    @Test
    public void requestAcceptedEmailIsNotSentWhenMailServiceIsDisabled()
    {
        // Built the same way as createRequestBy(user).
        PluginRequest req = new PluginRequest(pluginRep.getKey(), "name", user, new DateTime(), none(String.class));
        when(pluginRequestStore.getRequests(pluginRep.getKey())).thenReturn(of(req));
        // Overrides the default from setUp, so no email may be sent even though a request exists.
        when(mailSenderService.canSendEmail()).thenReturn(false);

        service.install(PLUGIN_JAR_FILE, PLUGIN_JAR_FILE.getName(), none(String.class), false);


        // Matching any EmailType means no email of any kind may be sent.
        verify(mailSenderService, never())
                .sendUpmEmail(any(EmailType.class), any(Pair.class), any(Set.class), any(Iterable.class),
                        any(Map.class));
    }

    /**
     * Builds a request for the installed plugin's key by the given profile, with the current time
     * and no message.
     */
    private PluginRequest createRequestBy(UserProfile profile)
    {
        return new PluginRequest(pluginRep.getKey(), "name", profile, new DateTime(), none(String.class));
    }

}
