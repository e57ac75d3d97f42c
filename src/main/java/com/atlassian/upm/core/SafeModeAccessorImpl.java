package com.atlassian.upm.core;

/**
 * Safe mode is on while the system property {@value #SAFE_MODE} is "true", read at each call.
 */
public class SafeModeAccessorImpl implements SafeModeAccessor
{
    public static final String SAFE_MODE = "upm.safe.mode";

    public boolean isSafeMode()
    {
        // Only "true", in any case, turns it on; unset means off.
        return Boolean.getBoolean(SAFE_MODE);
    }
}
