package com.atlassian.upm.license;

import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

/**
 * Rules about plugin licences.
 */
public final class PluginLicenses
{
    /**
     * Days before its expiry from which a licence can be renewed, unless a caller gives another.
     */
    public static final int RENEWAL_WINDOW_DAYS = 90;

    private PluginLicenses()
    {
    }

    /**
     * A licence is renewable when it has an expiry date that falls within the renewal window: fewer
     * than {@code windowDays} days from now ({@link #RENEWAL_WINDOW_DAYS} when none), or already past.
     */
    public static boolean isPluginRenewable(Option<PluginLicense> license, Option<Integer> windowDays)
    {
        // The window is counted from now. With the default of 90 days, a licence expiring in 89
        // days is renewable and one expiring in 91 days is not.
        DateTime windowEnd = new DateTime().plusDays(windowDays.getOrElse(RENEWAL_WINDOW_DAYS));
        for (PluginLicense l : license)
        {
            for (DateTime expiry : l.getExpiryDate())
            {
                return expiry.isBefore(windowEnd);
            }
        }
        // No licence, or a licence with no expiry date, is never renewable.
        return false;
    }
}
