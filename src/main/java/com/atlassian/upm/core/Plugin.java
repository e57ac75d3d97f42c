package com.atlassian.upm.core;

/**
 * The plug-in's view of a plugin installed in the host.
 */
public interface Plugin
{
    String getKey();

    String getName();

    String getVersion();

    /**
     * The current state, which can differ from isEnabledByDefault().
     */
    boolean isEnabled();

    boolean isEnabledByDefault();

    /**
     * Whether the plugin is described by a JSON Connect descriptor.
     */
    boolean isJsonConnect();

    boolean usesLicensing();
}
