/*
 * Keeps the plug-in's boolean switches as "true"/"false" strings in the host's global plugin
 * settings, one entry per setting. At start, system properties can overwrite stored values. Reads
 * apply two on-demand rules: the marketplace cannot be switched off for the listed hosts, and
 * automatic updates default to on when nothing is stored. Writes hold a cluster-wide lock, so only
 * one node puts a value at a time.
 */
package com.atlassian.upm;

import com.atlassian.beehive.compat.ClusterLock;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Reads and writes {@link UpmSettings} in the host's global plugin settings.
 */
public class SysPersisted
{
    /**
     * Entries are keyed as the class name, a colon and the enum name, for example
     * com.atlassian.upm.SysPersisted:PAC_DISABLED.
     */
    private static final String KEY_PREFIX = SysPersisted.class.getName() + ":";
    /**
     * Matched against the host's display name in lower case, so "JIRA" and "Jira" both count.
     */
    private static final Set<String> HOSTS_WITH_PAC_ALWAYS_ENABLED_ON_DEMAND = ImmutableSet.of("jira", "confluence");

    private final PluginSettingsFactory pluginSettingsFactory;
    private final ApplicationProperties applicationProperties;
    private final ClusterLockServiceFactory lockServiceFactory;

    public SysPersisted(PluginSettingsFactory pluginSettingsFactory, ApplicationProperties applicationProperties,
                        ClusterLockServiceFactory lockServiceFactory)
    {
        this.pluginSettingsFactory = checkNotNull(pluginSettingsFactory, "pluginSettingsFactory");
        this.applicationProperties = checkNotNull(applicationProperties, "applicationProperties");
        this.lockServiceFactory = checkNotNull(lockServiceFactory, "lockServiceFactory");
    }

    /**
     * A setting's system property, when present at start, replaces its stored value.
     */
    public void afterPropertiesSet()
    {
        for (UpmSettings setting : UpmSettings.values())
        {
            String value = System.getProperty(setting.getSysPropertyKey());
            if (value != null)
            {
                // Calls store() directly, so the on-demand check in set() does not apply to values
                // from system properties.
                store(setting, Boolean.parseBoolean(value));
            }
        }
    }

    public boolean is(UpmSettings setting)
    {
        // For these hosts on demand, PAC_DISABLED reads false whatever is stored; a null display
        // name becomes "null" and does not match.
        if (setting == UpmSettings.PAC_DISABLED && UpmSys.isOnDemand()
            && HOSTS_WITH_PAC_ALWAYS_ENABLED_ON_DEMAND.contains(String.valueOf(applicationProperties.getDisplayName()).toLowerCase()))
        {
            return false;
        }
        Object value = pluginSettingsFactory.createGlobalSettings().get(KEY_PREFIX + setting.name());
        if (value == null)
        {
            // Nothing stored means false, except AUTO_UPDATE_ENABLED on demand, which defaults to
            // true.
            return setting == UpmSettings.AUTO_UPDATE_ENABLED && UpmSys.isOnDemand();
        }
        // Boolean.parseBoolean ignores case, so "TRUE" reads true and any other text reads false.
        return Boolean.parseBoolean(value.toString());
    }

    public void set(UpmSettings setting, boolean value)
    {
        // On demand, automatic updates may be turned on but not off; other settings and values
        // pass straight to store().
        if (setting == UpmSettings.AUTO_UPDATE_ENABLED && !value && UpmSys.isOnDemand())
        {
            throw new UnsupportedOperationException("Automatic updates cannot be disabled on demand");
        }
        store(setting, value);
    }

    private void store(UpmSettings setting, boolean value)
    {
        // One lock, shared by every setting, is released in the finally block even when put()
        // throws.
        ClusterLock lock = lockServiceFactory.getClusterLockService().getLockForName(KEY_PREFIX + "lock");
        lock.lock();
        try
        {
            pluginSettingsFactory.createGlobalSettings().put(KEY_PREFIX + setting.name(), Boolean.toString(value));
        }
        finally
        {
            lock.unlock();
        }
    }
}
