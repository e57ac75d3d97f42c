/*
 * Holds a plugin key, its licence token and the token's state, all fixed at construction. The
 * constructor checks each for null once, so the getters never return null.
 */
package com.atlassian.upm.license.internal;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A token that a private listing's plugin uses to prove its licence.
 */
public class LicenseToken
{
    private final String pluginKey;
    private final String token;
    private final LicenseTokenState state;

    public LicenseToken(String pluginKey, String token, LicenseTokenState state)
    {
        this.pluginKey = checkNotNull(pluginKey, "pluginKey");
        this.token = checkNotNull(token, "token");
        this.state = checkNotNull(state, "state");
    }

    public String getPluginKey()
    {
        return pluginKey;
    }

    public String getToken()
    {
        return token;
    }

    public LicenseTokenState getState()
    {
        return state;
    }
}
