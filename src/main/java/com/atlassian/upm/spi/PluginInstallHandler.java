package com.atlassian.upm.spi;

import com.atlassian.upm.api.util.Option;

import java.io.File;

/**
 * Handed in by the host or another plugin that can install some kinds of plugin file.
 */
public interface PluginInstallHandler
{
    /**
     * Asked before installPlugin whether this handler takes the file. contentType may be none.
     */
    boolean canInstallPlugin(File plugin, Option<String> contentType);

    PluginInstallResult installPlugin(File plugin, Option<String> contentType);
}
