/*
 * Walks every installed plugin, asks the marketplace client about that plugin's key, and writes an
 * info log line for each returned entry whose version string differs. It changes nothing and
 * ignores the run mode.
 */
package com.atlassian.upm.schedule;

import com.atlassian.upm.core.Plugin;
import com.atlassian.upm.core.PluginRetriever;
import com.atlassian.upm.pac.PacClient;
import com.atlassian.upm.schedule.UpmScheduler.RunMode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Checks the installed plugins against the marketplace and logs each one whose current marketplace
 * version is not the installed one.
 */
public class PluginUpdateCheckJob implements UpmScheduledJob
{
    private static final Logger log = LoggerFactory.getLogger(PluginUpdateCheckJob.class);

    private final PluginRetriever pluginRetriever;
    private final PacClient pacClient;

    public PluginUpdateCheckJob(PluginRetriever pluginRetriever, PacClient pacClient)
    {
        this.pluginRetriever = checkNotNull(pluginRetriever, "pluginRetriever");
        this.pacClient = checkNotNull(pacClient, "pacClient");
    }

    public void execute(RunMode runMode)
    {
        for (Plugin plugin : pluginRetriever.getPlugins())
        {
            // The inner loop runs once per entry returned for the key, so a plugin for which the
            // client returns nothing is skipped.
            for (com.atlassian.marketplace.client.model.Plugin available : pacClient.getAvailablePlugin(plugin.getKey()))
            {
                String version = available.getVersion().getVersion();
                // Plain string equality: 1.2 against 1.2.0 counts as different and is logged.
                if (!version.equals(plugin.getVersion()))
                {
                    log.info("Update available for {}: {} -> {}", plugin.getKey(), plugin.getVersion(), version);
                }
            }
        }
    }
}
