// Stand-in for the host's SAL plugin settings, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.pluginsettings;

public interface PluginSettings
{
    Object get(String key);

    Object put(String key, Object value);

    Object remove(String key);
}
