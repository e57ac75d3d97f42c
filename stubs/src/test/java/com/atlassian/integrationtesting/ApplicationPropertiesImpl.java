// Stand-in for the host's integration-testing properties, written for this project from its callers: not the host's library.
package com.atlassian.integrationtesting;

import com.atlassian.sal.api.ApplicationProperties;

public class ApplicationPropertiesImpl implements ApplicationProperties
{
    public static ApplicationProperties getStandardApplicationProperties()
    {
        return new ApplicationPropertiesImpl();
    }

    /**
     * These are fixed values, where a real host gives its own name and build number.
     */
    public String getDisplayName()
    {
        return "Host";
    }

    public String getBuildNumber()
    {
        return "1";
    }
}
