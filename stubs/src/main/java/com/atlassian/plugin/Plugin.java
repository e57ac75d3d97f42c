// Stand-in for the host's plugin system, written for this project from its callers: not the host's library.
package com.atlassian.plugin;

import java.net.URL;
import java.util.Map;

public interface Plugin
{
    String getKey();

    String getName();

    String getVersion();

    boolean isEnabledByDefault();

    /**
     * The named resource inside the plugin, or null.
     */
    URL getResource(String name);

    Map<String, String> getParameters();
}
