package com.atlassian.upm;

/**
 * The plug-in's own switches, stored by {@link SysPersisted}. A system property of the same name
 * overrides the stored value when the plug-in starts.
 */
public enum UpmSettings
{
    /**
     * The string is the system property key. The stored key uses the enum name instead, so
     * renaming a constant loses its stored value.
     */
    PAC_DISABLED("atlassian.upm.pac.disabled"),
    PRIVATE_LISTINGS_ENABLED("atlassian.upm.private.listings.enabled"),
    AUTO_UPDATE_ENABLED("atlassian.upm.auto.update.enabled");

    private final String sysPropertyKey;

    UpmSettings(String sysPropertyKey)
    {
        this.sysPropertyKey = sysPropertyKey;
    }

    public String getSysPropertyKey()
    {
        return sysPropertyKey;
    }
}
