// Stand-in for the host's plugin system, written for this project from its callers: not the host's library.
package com.atlassian.plugin;

public interface PluginController
{
    void enablePlugins(String... keys);
}
