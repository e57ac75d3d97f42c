/*
 * Shows a web fragment or hides it by comparing the host's build number with a number given in the
 * fragment's parameters. init() parses the parameter once and stores it, and shouldDisplay()
 * applies a comparison that each subclass supplies.
 */
package com.atlassian.upm.conditions;

import com.atlassian.plugin.web.Condition;
import com.atlassian.upm.UpmHostApplicationInformation;
import com.atlassian.upm.api.util.Option;

import java.util.Map;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * A web condition that compares the host's build number with the {@code buildNumber} parameter. A
 * parameter that is not a number never displays.
 */
abstract class BuildNumberCondition implements Condition
{
    private final UpmHostApplicationInformation appInfo;
    /**
     * Empty until init() parses a number, so shouldDisplay() returns false before init().
     */
    private Option<Long> buildNumber = Option.none(Long.class);

    BuildNumberCondition(UpmHostApplicationInformation appInfo)
    {
        this.appInfo = checkNotNull(appInfo, "appInfo");
    }

    public void init(Map<String, String> params)
    {
        try
        {
            // A missing parameter passes null to Long.parseLong, which also throws
            // NumberFormatException, leaving the option empty.
            buildNumber = Option.some(Long.parseLong(params.get("buildNumber")));
        }
        catch (NumberFormatException e)
        {
            buildNumber = Option.none(Long.class);
        }
    }

    public boolean shouldDisplay(Map<String, Object> context)
    {
        // The loop body runs at most once; the host's build number is read on each call.
        for (Long number : buildNumber)
        {
            return shouldDisplay(appInfo.getBuildNumber(), number);
        }
        return false;
    }

    abstract boolean shouldDisplay(long actualBuildNumber, long buildNumber);
}
