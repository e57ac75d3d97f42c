package com.atlassian.upm.conditions;

import com.atlassian.upm.UpmHostApplicationInformation;

/**
 * Displays when the host's build number is the given one or later.
 */
public class IsAtLeastBuildNumber extends BuildNumberCondition
{
    public IsAtLeastBuildNumber(UpmHostApplicationInformation appInfo)
    {
        super(appInfo);
    }

    boolean shouldDisplay(long actualBuildNumber, long buildNumber)
    {
        // Inclusive: host 100 with parameter 100 displays; host 99 does not.
        return actualBuildNumber >= buildNumber;
    }
}
