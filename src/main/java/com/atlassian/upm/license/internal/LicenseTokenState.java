/*
 * The states a licence token can be in; NONE is the only one.
 */
package com.atlassian.upm.license.internal;

public enum LicenseTokenState
{
    NONE
}
