/*
 * Records the last host licence it is told about and reports which embedded plugin licences differ
 * from it. On a host licence change it schedules one background pass. Both paths build the same
 * key-to-host-licence map from the provider, so a key listed by several host licences is handled
 * once, with the first. The pass enables installed plugins through the enablement service. For
 * missing plugins it looks the plugin up through the marketplace client, downloads its descriptor
 * and hands the file to the installer.
 */
package com.atlassian.upm.mac;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.marketplace.client.model.AddonType;
import com.atlassian.marketplace.client.model.PluginVersion;
import com.atlassian.upm.UpmSys;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.core.PluginDownloadService;
import com.atlassian.upm.core.PluginDownloadService.DownloadResult;
import com.atlassian.upm.core.PluginDownloadService.ProgressTracker;
import com.atlassian.upm.core.PluginEnablementService;
import com.atlassian.upm.core.PluginInstallationService;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.core.SafeModeAccessor;
import com.atlassian.upm.core.log.AuditLogService;
import com.atlassian.upm.core.rest.resources.permission.PermissionEnforcer;
import com.atlassian.upm.license.internal.HostLicenseProvider;
import com.atlassian.upm.license.internal.LicenseEntityFactory;
import com.atlassian.upm.license.internal.PluginLicenseRepository;
import com.atlassian.upm.license.internal.event.PluginLicenseEventPublisherRegistry;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.schedule.UpmScheduler;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

import org.joda.time.Duration;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * On demand, in one background task, goes once through each plugin key that the host licences
 * embed: enables an installed, disabled plugin that is enabled by default; out of safe mode,
 * installs from the marketplace a plugin that is not installed, whose licence is active and
 * auto-renewing and whose marketplace version runs remotely (a PLUGINS_3 add-on with no binary).
 */
public class HostLicenseUpdatedHandlerImpl implements HostLicenseUpdatedHandler
{
    private static final Logger log = LoggerFactory.getLogger(HostLicenseUpdatedHandlerImpl.class);
    /**
     * A progress tracker that overrides nothing, given to every descriptor download started here.
     */
    private static final ProgressTracker NO_TRACKER = new ProgressTracker()
    {
    };

    private final PluginEnablementService enabler;
    private final PluginRetriever pluginRetriever;
    private final HostLicenseProvider hostLicenseProvider;
    private final PluginLicenseRepository licenseRepository;
    private final UpmScheduler scheduler;
    private final PacClient pacClient;
    private final PluginDownloadService downloadService;
    private final PluginInstallationService installer;
    private final PermissionEnforcer permissionEnforcer;
    private final LicenseEntityFactory licenseEntityFactory;
    private final AuditLogService auditLogService;
    private final SafeModeAccessor safeMode;
    private final PluginLicenseEventPublisherRegistry publisherRegistry;
    /**
     * Written by updateCopyOfPreviousHostLicense and read by getChangedEmbeddedPluginLicenses, and
     * none until the first update. It is volatile so that a reader on another thread sees the
     * latest copy.
     */
    private volatile Option<ProductLicense> previousHostLicense = Option.none(ProductLicense.class);

    public HostLicenseUpdatedHandlerImpl(PluginEnablementService enabler, PluginRetriever pluginRetriever,
                                         HostLicenseProvider hostLicenseProvider, PluginLicenseRepository licenseRepository,
                                         UpmScheduler scheduler, PacClient pacClient, PluginDownloadService downloadService,
                                         PluginInstallationService installer, PermissionEnforcer permissionEnforcer,
                                         LicenseEntityFactory licenseEntityFactory, AuditLogService auditLogService,
                                         SafeModeAccessor safeMode, PluginLicenseEventPublisherRegistry publisherRegistry)
    {
        this.enabler = checkNotNull(enabler, "enabler");
        this.pluginRetriever = checkNotNull(pluginRetriever, "pluginRetriever");
        this.hostLicenseProvider = checkNotNull(hostLicenseProvider, "hostLicenseProvider");
        this.licenseRepository = checkNotNull(licenseRepository, "licenseRepository");
        this.scheduler = checkNotNull(scheduler, "scheduler");
        this.pacClient = checkNotNull(pacClient, "pacClient");
        this.downloadService = checkNotNull(downloadService, "downloadService");
        this.installer = checkNotNull(installer, "installer");
        this.permissionEnforcer = checkNotNull(permissionEnforcer, "permissionEnforcer");
        this.licenseEntityFactory = checkNotNull(licenseEntityFactory, "licenseEntityFactory");
        this.auditLogService = checkNotNull(auditLogService, "auditLogService");
        this.safeMode = checkNotNull(safeMode, "safeMode");
        this.publisherRegistry = checkNotNull(publisherRegistry, "publisherRegistry");
    }

    public void handleUpdatedHostLicense()
    {
        if (UpmSys.isOnDemand())
        {
            // Duration.ZERO asks for an immediate run. The embedded keys are read inside the task,
            // so it sees the host licences as they are when it runs, not when this was called.
            scheduler.triggerRunnable(new Runnable()
            {
                public void run()
                {
                    for (String key : embeddedPlugins().keySet())
                    {
                        handleEmbeddedPlugin(key);
                    }
                }
            }, Duration.ZERO, "host licence updated");
        }
    }

    public void updateCopyOfPreviousHostLicense(ProductLicense previousHostLicense)
    {
        this.previousHostLicense = Option.option(previousHostLicense);
    }

    public Iterable<PluginLicense> getChangedEmbeddedPluginLicenses()
    {
        // The field is read once, so every key in this call is compared with the same previous
        // licence even if it is replaced meanwhile.
        Option<ProductLicense> previous = previousHostLicense;
        ImmutableList.Builder<PluginLicense> changed = ImmutableList.builder();
        for (Map.Entry<String, ProductLicense> embedded : embeddedPlugins().entrySet())
        {
            PluginLicense license = embeddedLicense(embedded.getValue(), embedded.getKey());
            // Licences are equal when their seven terms are equal, so a host licence change that
            // leaves this plugin's terms alone is not reported. The previous licence is read under
            // the same key whether or not it listed the plugin.
            if (!previous.isDefined() || !license.equals(embeddedLicense(previous.get(), embedded.getKey())))
            {
                changed.add(license);
            }
        }
        return changed.build();
    }

    /**
     * Each embedded plugin key, once, with the first host licence that embeds it.
     */
    private Map<String, ProductLicense> embeddedPlugins()
    {
        Map<String, ProductLicense> embedded = new LinkedHashMap<>();
        for (ProductLicense hostLicense : hostLicenseProvider.getHostApplicationLicense())
        {
            for (String key : hostLicenseProvider.getEmbeddedPluginKeys(hostLicense))
            {
                // putIfAbsent keeps the first host licence for each key, and LinkedHashMap keeps
                // the order in which keys were first seen. For example, licences A listing x,y and
                // B listing y,z give x→A, y→A, z→B.
                embedded.putIfAbsent(key, hostLicense);
            }
        }
        return embedded;
    }

    private PluginLicense embeddedLicense(ProductLicense hostLicense, String key)
    {
        // These are the same arguments the repository uses, so licences built here equal the
        // repository's licences for the same host licence and key.
        return licenseEntityFactory.getPluginLicense(hostLicense, key, Option.none(com.atlassian.plugin.Plugin.class), key, true);
    }

    private void handleEmbeddedPlugin(String key)
    {
        Option<Plugin> installed = pluginRetriever.getPlugin(key);
        if (installed.isDefined())
        {
            // An installed plugin is never reinstalled or upgraded here. It is only enabled, and
            // only when it is disabled and enabled by default.
            if (!installed.get().isEnabled() && installed.get().isEnabledByDefault())
            {
                enabler.enablePlugin(key);
            }
        }
        else if (!safeMode.isSafeMode() && isActiveAndAutoRenewing(key))
        {
            // Reached only for a missing plugin, outside safe mode, whose licence is active and
            // auto-renewing. When the marketplace has no entry for it, nothing is installed.
            for (com.atlassian.marketplace.client.model.Plugin available : pacClient.getAvailablePlugin(key))
            {
                install(available);
            }
        }
    }

    private boolean isActiveAndAutoRenewing(String key)
    {
        // The repository picks the first host licence that embeds the key, the same one
        // embeddedPlugins picks. A key with no licence counts as not renewing.
        for (PluginLicense license : licenseRepository.getPluginLicense(key))
        {
            return license.isActive() && license.isAutoRenewal();
        }
        return false;
    }

    private void install(com.atlassian.marketplace.client.model.Plugin available)
    {
        PluginVersion version = available.getVersion();
        // Only a PLUGINS_3 version without a binary link goes on; any other version is skipped
        // without a log entry.
        if (version.getAddonType() != AddonType.PLUGINS_3 || version.getBinaryUri().isDefined())
        {
            return;
        }
        // Each descriptor link is downloaded and installed in turn; with no descriptor link
        // nothing happens.
        for (URI descriptor : version.getLinks().get("descriptor"))
        {
            try
            {
                DownloadResult download = downloadService.downloadPlugin(descriptor,
                    Option.some(available.getName() + " " + version.getVersion()), NO_TRACKER);
                installer.install(download.getFile(), download.getName(), download.getContentType(), false);
            }
            catch (IOException e)
            {
                // Only IOException is caught, so a failed download is logged and the next
                // descriptor is tried, while other exceptions leave this method.
                log.warn("Could not download " + available.getPluginKey() + " from " + descriptor, e);
            }
        }
    }
}
