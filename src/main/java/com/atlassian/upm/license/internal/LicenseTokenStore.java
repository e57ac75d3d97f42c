/*
 * Builds licence tokens afresh from whatever is stored under the tokens key each time it is asked,
 * with nothing cached between calls.
 */
package com.atlassian.upm.license.internal;

import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.google.common.collect.ImmutableList;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Reads the stored licence tokens: a map from plugin key to token in the host's global plugin
 * settings, under {@link #TOKENS_KEY}.
 */
public class LicenseTokenStore
{
    public static final String TOKENS_KEY = LicenseTokenStore.class.getName() + ":tokens";

    private final PluginSettingsFactory pluginSettingsFactory;

    public LicenseTokenStore(PluginSettingsFactory pluginSettingsFactory)
    {
        this.pluginSettingsFactory = checkNotNull(pluginSettingsFactory, "pluginSettingsFactory");
    }

    public Iterable<LicenseToken> getLicenseTokens()
    {
        ImmutableList.Builder<LicenseToken> tokens = ImmutableList.builder();
        Object stored = pluginSettingsFactory.createGlobalSettings().get(TOKENS_KEY);
        // A missing value, or one that is not a map, yields an empty list rather than an error.
        if (stored instanceof Map)
        {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet())
            {
                // Keys and values are taken by toString, and every token starts in state NONE
                // because the stored map holds no state.
                tokens.add(new LicenseToken(entry.getKey().toString(), entry.getValue().toString(), LicenseTokenState.NONE));
            }
        }
        return tokens.build();
    }
}
