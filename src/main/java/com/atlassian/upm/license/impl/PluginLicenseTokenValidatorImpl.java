/*
 * Answers whether a plugin's licence token is valid, asking the marketplace only on demand and
 * only for an installed plugin that some registered control handler can control. Each answer, true
 * or false, is kept in a synchronized table keyed by plugin key and token. The marketplace is
 * therefore asked once per pair until one of the invalidate methods drops that plugin's row or the
 * whole table.
 */
package com.atlassian.upm.license.impl;

import com.atlassian.plugin.PluginAccessor;
import com.atlassian.upm.PluginControlHandlerRegistry;
import com.atlassian.upm.UpmSys;
import com.atlassian.upm.core.pac.MarketplaceClientFactory;
import com.atlassian.upm.spi.PluginControlHandler;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Checks the licence tokens of remotable plugins with the marketplace, on demand only. The
 * marketplace's answers are kept per plugin key and token until invalidated.
 */
public class PluginLicenseTokenValidatorImpl
{
    private final MarketplaceClientFactory clientFactory;
    private final PluginAccessor pluginAccessor;
    private final PluginControlHandlerRegistry controlHandlerRegistry;
    /**
     * Row is the plugin key and column is the token. A false answer is kept too, so a rejected
     * token stays rejected until its row is cleared.
     */
    private final Table<String, String, Boolean> answers = Tables.synchronizedTable(HashBasedTable.<String, String, Boolean>create());

    public PluginLicenseTokenValidatorImpl(MarketplaceClientFactory clientFactory, PluginAccessor pluginAccessor,
                                           PluginControlHandlerRegistry controlHandlerRegistry)
    {
        this.clientFactory = checkNotNull(clientFactory, "clientFactory");
        this.pluginAccessor = checkNotNull(pluginAccessor, "pluginAccessor");
        this.controlHandlerRegistry = checkNotNull(controlHandlerRegistry, "controlHandlerRegistry");
    }

    /**
     * True when on demand, the plugin is installed and a control handler controls it, and the
     * marketplace accepts the token for it.
     */
    public boolean validate(String pluginKey, String token)
    {
        // These checks run before the cache. A plugin that is no longer installed or controlled
        // gets false even while an earlier answer for it is still stored.
        if (!UpmSys.isOnDemand() || pluginAccessor.getPlugin(pluginKey) == null || !isRemotable(pluginKey))
        {
            return false;
        }
        Boolean valid = answers.get(pluginKey, token);
        if (valid == null)
        {
            // Two callers that miss at once may both ask the marketplace, and the later put
            // overwrites the earlier answer.
            valid = clientFactory.getMarketplaceClient().plugins().isLicenseTokenValid(pluginKey, token);
            answers.put(pluginKey, token, valid);
        }
        return valid;
    }

    public void invalidateLicenseTokenCache(String pluginKey)
    {
        answers.row(pluginKey).clear();
    }

    public void invalidateAllLicenseTokenCache()
    {
        answers.clear();
    }

    private boolean isRemotable(String pluginKey)
    {
        for (PluginControlHandler handler : controlHandlerRegistry.getHandlers())
        {
            if (handler.canControl(pluginKey))
            {
                return true;
            }
        }
        return false;
    }
}
