package com.atlassian.upm.core;

/**
 * Tells whether the host runs in safe mode, in which no plugin may be installed.
 */
public interface SafeModeAccessor
{
    boolean isSafeMode();
}
