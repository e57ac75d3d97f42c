/*
 * Turns host plugins on by key through the host's plugin controller.
 */
package com.atlassian.upm.core;

import com.atlassian.plugin.PluginController;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Enables the host's plugins.
 */
public class PluginEnablementService
{
    private final PluginController pluginController;

    public PluginEnablementService(PluginController pluginController)
    {
        this.pluginController = checkNotNull(pluginController, "pluginController");
    }

    public void enablePlugin(String key)
    {
        // The key is passed straight to the controller, which is not asked first whether the
        // plugin exists.
        pluginController.enablePlugins(key);
    }
}
