/*
 * Checks that the private-listings upgrade task enables the private-listings setting only when the
 * setting is off and at least one license token is stored. setUp stubs both mocks to the "off, no
 * tokens" case and builds the task, and each test re-stubs only what it needs before calling
 * doUpgrade and verifying the calls to set.
 */
package com.atlassian.upm.upgrade;

import com.atlassian.upm.SysPersisted;
import com.atlassian.upm.UpmInformation;
import com.atlassian.upm.UpmSettings;
import com.atlassian.upm.license.internal.LicenseToken;
import com.atlassian.upm.license.internal.LicenseTokenState;
import com.atlassian.upm.license.internal.LicenseTokenStore;
import com.google.common.collect.ImmutableList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class PrivateListingsUpgradeTaskTest {
    //mocks
    @Mock
    UpmInformation upm;
    @Mock
    SysPersisted sysPersisted;
    @Mock
    LicenseTokenStore licenseTokenStore;

    PrivateListingsUpgradeTask upgradeTask;

    @Before
    public void setUp() {
        when(sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED)).thenReturn(false);
        when(licenseTokenStore.getLicenseTokens()).thenReturn(ImmutableList.<LicenseToken>of());
        // The task keeps these same mock instances, so stubs that a test changes after this line
        // still apply when that test calls doUpgrade.
        upgradeTask = new PrivateListingsUpgradeTask(upm, sysPersisted, licenseTokenStore);
    }

    @Test
    public void privateListingsSettingsIsNotChangedWhenThereIsNoLicenseToken() throws Exception {
        upgradeTask.doUpgrade();


        //Private listings setting should not be updated as there isn't any licenses
        verify(sysPersisted, never()).set(any(UpmSettings.class), anyBoolean());
    }

    @Test
    public void privateListingsSettingsIsNotChangedWhenPrivateListingsIsAlreadySetToTrue() throws Exception {
        // Tokens are present here too, so the already-true setting is the only thing that
        // separates this case from the one where set is expected.
        when(sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED)).thenReturn(true);
        when(licenseTokenStore.getLicenseTokens()).thenReturn(ImmutableList.of(licenseToken()));

        upgradeTask.doUpgrade();

        //Private listings setting should not be updated


        verify(sysPersisted, never()).set(any(UpmSettings.class), anyBoolean());
    }

    @Test
    public void privateListingsSettingsIsSetToTrueWhenThereAreLicenseTokens() throws Exception {
        //There's a license token stored
        when(licenseTokenStore.getLicenseTokens()).thenReturn(ImmutableList.of(licenseToken()));

        upgradeTask.doUpgrade();


        //Private listings setting should be enabled
        verify(sysPersisted).set(eq(UpmSettings.PRIVATE_LISTINGS_ENABLED), eq(true));
    }

    /**
     * The tests only vary whether the token list is empty, not what a token holds.
     */
    private LicenseToken licenseToken() {
        return new LicenseToken("plugin.key", "TOKEN", LicenseTokenState.NONE);
    }
}
