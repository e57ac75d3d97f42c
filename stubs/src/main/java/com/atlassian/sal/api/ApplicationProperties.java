// Stand-in for the host's SAL application properties, written for this project from its callers: not the host's library.
package com.atlassian.sal.api;

public interface ApplicationProperties
{
    String getDisplayName();

    String getBuildNumber();
}
