/*
 * Installs a plugin file and then settles what depended on it. The first registered handler that
 * accepts the file installs it, and the result is wrapped as the plug-in's view. Next, in one
 * transaction, users' pending requests for the plugin are logged, mailed and removed, and its
 * update request is cleared. Last, if asked, a user-triggered marketplace update check is
 * scheduled. A failure during install propagates before the transaction starts, leaving requests
 * and the update request as they were.
 */
package com.atlassian.upm.install;

import com.atlassian.plugin.PluginController;
import com.atlassian.sal.api.message.I18nResolver;
import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.PluginUpdateRequestStore;
import com.atlassian.upm.analytics.event.PluginRequestCompletedAnalyticsEvent;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.core.PluginFactory;
import com.atlassian.upm.core.PluginInstallationService;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.analytics.AnalyticsLogger;
import com.atlassian.upm.core.install.ConnectPluginInstallHandlerRegistryImpl;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.atlassian.upm.mail.UpmMailSenderService;
import com.atlassian.upm.notification.ManualUpdateRequiredNotificationService;
import com.atlassian.upm.notification.PluginRequestNotificationChecker;
import com.atlassian.upm.request.PluginRequest;
import com.atlassian.upm.request.PluginRequestStore;
import com.atlassian.upm.schedule.PluginUpdateCheckJob;
import com.atlassian.upm.schedule.UpmScheduler;
import com.atlassian.upm.spi.PluginInstallException;
import com.atlassian.upm.spi.PluginInstallHandler;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import java.io.File;

import static com.atlassian.upm.Pairs.pair;
import static com.atlassian.upm.mail.EmailType.ADDON_REQUEST_FULFILLED;
import static com.atlassian.upm.schedule.UpmScheduler.RunMode.TRIGGERED_BY_USER;
import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Installs a plugin file through the first install handler that accepts it, then fulfils the
 * users' requests for that plugin and clears its update request.
 */
public class UpmPluginInstallationService implements PluginInstallationService
{
    private final AnalyticsLogger analytics;
    private final AuditLogService auditLogger;
    private final I18nResolver i18nResolver;
    private final PluginController pluginController;
    private final PluginFactory pluginFactory;
    private final ConnectPluginInstallHandlerRegistryImpl pluginInstallHandlerRegistry;
    private final PluginRetriever pluginRetriever;
    private final SafeModeAccessor safeMode;
    private final TransactionTemplate txTemplate;
    private final PluginUpdateRequestStore pluginUpdateRequestStore;
    private final LicenseTokenStore licenseTokenStore;
    private final PluginRequestStore pluginRequestStore;
    private final PluginRequestNotificationChecker pluginRequestNotificationChecker;
    private final UpmMailSenderService mailSenderService;
    private final UserManager userManager;
    private final UpmScheduler scheduler;
    private final ManualUpdateRequiredNotificationService manualUpdateNotificationService;
    private final PluginControlHandlerRegistry pluginControlHandlerRegistry;

    public UpmPluginInstallationService(AnalyticsLogger analytics, AuditLogService auditLogger, I18nResolver i18nResolver,
                                        PluginController pluginController, PluginFactory pluginFactory,
                                        ConnectPluginInstallHandlerRegistryImpl pluginInstallHandlerRegistry,
                                        PluginRetriever pluginRetriever, SafeModeAccessor safeMode,
                                        TransactionTemplate txTemplate, PluginUpdateRequestStore pluginUpdateRequestStore,
                                        LicenseTokenStore licenseTokenStore, PluginRequestStore pluginRequestStore,
                                        PluginRequestNotificationChecker pluginRequestNotificationChecker,
                                        UpmMailSenderService mailSenderService, UserManager userManager,
                                        UpmScheduler scheduler,
                                        ManualUpdateRequiredNotificationService manualUpdateNotificationService,
                                        PluginControlHandlerRegistry pluginControlHandlerRegistry)
    {
        // Each dependency is checked here, so a missing one fails at construction with its
        // parameter name rather than on first use.
        this.analytics = checkNotNull(analytics, "analytics");
        this.auditLogger = checkNotNull(auditLogger, "auditLogger");
        this.i18nResolver = checkNotNull(i18nResolver, "i18nResolver");
        this.pluginController = checkNotNull(pluginController, "pluginController");
        this.pluginFactory = checkNotNull(pluginFactory, "pluginFactory");
        this.pluginInstallHandlerRegistry = checkNotNull(pluginInstallHandlerRegistry, "pluginInstallHandlerRegistry");
        this.pluginRetriever = checkNotNull(pluginRetriever, "pluginRetriever");
        this.safeMode = checkNotNull(safeMode, "safeMode");
        this.txTemplate = checkNotNull(txTemplate, "txTemplate");
        this.pluginUpdateRequestStore = checkNotNull(pluginUpdateRequestStore, "pluginUpdateRequestStore");
        this.licenseTokenStore = checkNotNull(licenseTokenStore, "licenseTokenStore");
        this.pluginRequestStore = checkNotNull(pluginRequestStore, "pluginRequestStore");
        this.pluginRequestNotificationChecker = checkNotNull(pluginRequestNotificationChecker, "pluginRequestNotificationChecker");
        this.mailSenderService = checkNotNull(mailSenderService, "mailSenderService");
        this.userManager = checkNotNull(userManager, "userManager");
        this.scheduler = checkNotNull(scheduler, "scheduler");
        this.manualUpdateNotificationService = checkNotNull(manualUpdateNotificationService, "manualUpdateNotificationService");
        this.pluginControlHandlerRegistry = checkNotNull(pluginControlHandlerRegistry, "pluginControlHandlerRegistry");
    }

    /**
     * @throws PluginInstallException when no install handler accepts the file
     */
    public Plugin install(File file, String name, Option<String> contentType, boolean triggerUpdateCheck)
    {
        // Handler choice, installation and wrapping all happen before the transaction; the install
        // handler's result supplies the host plugin.
        final Plugin plugin = pluginFactory.createPlugin(getInstallHandler(file, name, contentType).installPlugin(file, contentType).getPlugin());
        // Request fulfilment and the update-request reset run through the host's transaction
        // template as one unit of work.
        txTemplate.execute(new TransactionCallback<Void>()
        {
            public Void doInTransaction()
            {
                fulfilRequests(plugin);
                // Cleared whether or not any requests existed, since the installed version answers
                // the earlier update request.
                pluginUpdateRequestStore.resetPluginUpdateRequest(plugin);
                return null;
            }
        });
        // Scheduled after the transaction, so the check runs only once the request changes are
        // done.
        if (triggerUpdateCheck)
        {
            scheduler.triggerJob(PluginUpdateCheckJob.class, TRIGGERED_BY_USER);
        }
        // Returns the wrapper built from the handler's result, not a fresh lookup through the
        // retriever.
        return plugin;
    }

    private PluginInstallHandler getInstallHandler(File file, String name, Option<String> contentType)
    {
        // Handlers are tried in registry order and the first that accepts wins; later ones are not
        // asked.
        for (PluginInstallHandler handler : pluginInstallHandlerRegistry.getHandlers())
        {
            if (handler.canInstallPlugin(file, contentType))
            {
                return handler;
            }
        }
        // An empty registry always ends here; the name appears only in this message.
        throw new PluginInstallException("No install handler accepts " + name);
    }

    /**
     * Logs the fulfilment, mails each requester while mail can be sent, and removes the requests.
     */
    private void fulfilRequests(Plugin plugin)
    {
        // Copied once so that the count, the mails and the later removal all work from the same
        // fixed list.
        Iterable<PluginRequest> requests = ImmutableList.copyOf(pluginRequestStore.getRequests(plugin.getKey()));
        // With no requests there is no analytics event, no mail and no removal call.
        if (Iterables.isEmpty(requests))
        {
            return;
        }
        // The event carries the number of requests, for example 3 gives "3 request(s)".
        analytics.log(new PluginRequestCompletedAnalyticsEvent(plugin.getKey(), plugin.getVersion(), Iterables.size(requests)));
        // Checked once; when mail cannot be sent, the requests are still removed, without notice.
        if (mailSenderService.canSendEmail())
        {
            for (PluginRequest request : requests)
            {
                // One mail per request, each to that request's user alone, so a user with two
                // requests gets two mails; the pair is the plugin's key and name.
                mailSenderService.sendUpmEmail(ADDON_REQUEST_FULFILLED, pair(plugin.getKey(), plugin.getName()),
                    ImmutableSet.of(request.getUser().getUserKey()), ImmutableList.of(plugin.getName()),
                    ImmutableMap.<String, Object>of("requester", request.getUser().getUsername()));
            }
        }
        // Runs after every mail is sent; if sendUpmEmail throws, this line is not reached and the
        // requests stay.
        pluginRequestStore.removeRequests(plugin.getKey());
    }
}
