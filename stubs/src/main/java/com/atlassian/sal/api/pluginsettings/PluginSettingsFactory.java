// Stand-in for the host's SAL plugin settings, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettingsFactory
{
    PluginSettings createGlobalSettings();
}
