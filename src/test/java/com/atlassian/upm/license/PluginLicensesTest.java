/*
 * Checks isPluginRenewable on licences built by PricingUtils, once with none as the second
 * argument and once with a defined one.
 */
package com.atlassian.upm.license;

import org.junit.Test;

import static com.atlassian.upm.api.util.Option.none;
import static com.atlassian.upm.api.util.Option.some;
import static com.atlassian.upm.license.PluginLicenses.isPluginRenewable;
import static com.atlassian.upm.test.PricingUtils.makeNonRenewableLicense;
import static com.atlassian.upm.test.PricingUtils.makeRenewableLicense;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PluginLicensesTest
{
    @Test
    public void licenceIsRenewableWithinTheRenewalWindow()
    {
        // With none as the second argument, the expected answer follows only which helper built
        // the licence.
        assertTrue(isPluginRenewable(some(makeRenewableLicense()), none(Integer.class)));
        assertFalse(isPluginRenewable(some(makeNonRenewableLicense()), none(Integer.class)));
        // The same non-renewable licence is expected to count as renewable once the second
        // argument is some(1001).
        assertTrue(isPluginRenewable(some(makeNonRenewableLicense()), some(1001)));
    }
}
