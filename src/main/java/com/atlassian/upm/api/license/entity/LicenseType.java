/*
 * The kinds of licence a plugin can hold.
 */
package com.atlassian.upm.api.license.entity;

public enum LicenseType
{
    STARTER, COMMERCIAL, ACADEMIC
}
