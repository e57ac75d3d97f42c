package com.atlassian.upm.conditions;

import com.atlassian.upm.UpmHostApplicationInformation;

/**
 * Displays when the host's build number is before the given one.
 */
public class IsPriorToBuildNumber extends BuildNumberCondition
{
    public IsPriorToBuildNumber(UpmHostApplicationInformation appInfo)
    {
        super(appInfo);
    }

    boolean shouldDisplay(long actualBuildNumber, long buildNumber)
    {
        // Exclusive: host 99 with parameter 100 displays; host 100 does not. So this and
        // IsAtLeastBuildNumber never both show for one parameter.
        return actualBuildNumber < buildNumber;
    }
}
