package com.atlassian.upm;

/**
 * What the plug-in knows of itself.
 */
public interface UpmInformation
{
}
