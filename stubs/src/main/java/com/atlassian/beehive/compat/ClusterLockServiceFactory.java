// Stand-in for the host's cluster lock API, written for this project from its callers: not the host's library.
package com.atlassian.beehive.compat;

public interface ClusterLockServiceFactory
{
    ClusterLockService getClusterLockService();
}
