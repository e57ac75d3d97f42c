package com.atlassian.upm.spi;

/**
 * Handed in by the host or another plugin that controls plugins outside the host's own plugin
 * system (remotable plugins).
 */
public interface PluginControlHandler
{
    /**
     * True when this handler controls the plugin with that key.
     */
    boolean canControl(String pluginKey);
}
