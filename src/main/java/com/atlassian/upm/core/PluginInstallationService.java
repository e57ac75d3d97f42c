package com.atlassian.upm.core;

import com.atlassian.upm.api.util.Option;

import java.io.File;

/**
 * Installs plugin files into the host.
 */
public interface PluginInstallationService
{
    /**
     * @param triggerUpdateCheck whether to check the marketplace for updates once installed
     * @return the installed plugin
     */
    Plugin install(File plugin, String name, Option<String> contentType, boolean triggerUpdateCheck);
}
