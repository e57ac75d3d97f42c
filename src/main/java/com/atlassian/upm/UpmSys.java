package com.atlassian.upm;

/**
 * Facts about the environment the plug-in runs in, read from system properties at each call.
 */
public final class UpmSys
{
    public static final String UPM_ON_DEMAND = "atlassian.upm.on.demand";

    private UpmSys()
    {
    }

    public static boolean isOnDemand()
    {
        // True only when the property is "true" in any case; an unset property means false.
        return Boolean.getBoolean(UPM_ON_DEMAND);
    }

    public static boolean isPurchasedAddonsEnabled()
    {
        // Always the opposite of isOnDemand().
        return !isOnDemand();
    }
}
