/*
 * Checks that PrivateListingsUpgradeTask turns PRIVATE_LISTINGS_ENABLED on when a licence token
 * already sits in plugin settings. A single InMemoryPluginSettings backs both the
 * LicenseTokenStore and SysPersisted; it is seeded with one token under
 * LicenseTokenStore.TOKENS_KEY. Through it the task sees the seeded token, and the test reads the
 * flag the task writes.
 */
package com.atlassian.upm.upgrade;

import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.google.common.collect.ImmutableMap;

import org.junit.Test;

import standin.InMemoryClusterLocks;
import standin.InMemoryPluginSettings;

import static com.atlassian.upm.UpmSettings.PRIVATE_LISTINGS_ENABLED;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;

public class StoredTokensUpgradeTest
{
    @Test
    public void tokensStoredInPluginSettingsTurnPrivateListingsOn()
    {
        InMemoryPluginSettings settings = new InMemoryPluginSettings();
        settings.put(LicenseTokenStore.TOKENS_KEY, ImmutableMap.of("com.example.addon", "token1"));
        SysPersisted sysPersisted = new SysPersisted(settings, mock(ApplicationProperties.class), new InMemoryClusterLocks());

        new PrivateListingsUpgradeTask(mock(UpmInformation.class), sysPersisted, new LicenseTokenStore(settings)).doUpgrade();

        assertTrue(sysPersisted.is(PRIVATE_LISTINGS_ENABLED));
    }
}
