/*
 * Reads facts about the host application from its SAL application properties.
 */
package com.atlassian.upm;

import com.atlassian.sal.api.ApplicationProperties;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * What the plug-in needs to know of the host application.
 */
public class UpmHostApplicationInformation
{
    private final ApplicationProperties applicationProperties;

    public UpmHostApplicationInformation(ApplicationProperties applicationProperties)
    {
        this.applicationProperties = checkNotNull(applicationProperties, "applicationProperties");
    }

    public long getBuildNumber()
    {
        // The build number is a string in the properties; one that is null or not a whole number
        // makes Long.parseLong throw NumberFormatException.
        return Long.parseLong(applicationProperties.getBuildNumber());
    }
}
