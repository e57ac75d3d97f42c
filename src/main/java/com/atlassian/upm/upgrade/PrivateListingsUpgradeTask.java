/*
 * One-way upgrade step that sets the private listings flag when licence tokens exist and the flag
 * is off; it never clears the flag.
 */
package com.atlassian.upm.upgrade;

import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.UpmSettings;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.google.common.collect.Iterables;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Turns private listings on for an instance that already holds licence tokens.
 */
public class PrivateListingsUpgradeTask
{
    private final UpmInformation upm;
    private final SysPersisted sysPersisted;
    private final LicenseTokenStore licenseTokenStore;

    public PrivateListingsUpgradeTask(UpmInformation upm, SysPersisted sysPersisted, LicenseTokenStore licenseTokenStore)
    {
        this.upm = checkNotNull(upm, "upm");
        this.sysPersisted = checkNotNull(sysPersisted, "sysPersisted");
        this.licenseTokenStore = checkNotNull(licenseTokenStore, "licenseTokenStore");
    }

    /**
     * @return whether the task switched private listings on
     */
    public boolean doUpgrade()
    {
        // The flag is checked first, so once it is set every later run returns false without
        // reading the token store. With no tokens nothing changes and false is returned, so a
        // later run, after tokens appear, can still switch it on.
        if (!sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED) && !Iterables.isEmpty(licenseTokenStore.getLicenseTokens()))
        {
            sysPersisted.set(UpmSettings.PRIVATE_LISTINGS_ENABLED, true);
            return true;
        }
        return false;
    }
}
