/*
 * Describes a plugin licence: validity and the error behind invalidity, type, evaluation, expiry
 * and maintenance dates, and subscription state.
 */
package com.atlassian.upm.api.license.entity;

import com.atlassian.upm.api.util.Option;

import org.joda.time.DateTime;

/**
 * A plugin's licence.
 */
public interface PluginLicense
{
    boolean isValid();

    Option<LicenseError> getError();

    LicenseType getLicenseType();

    boolean isEvaluation();

    Option<DateTime> getExpiryDate();

    Option<DateTime> getMaintenanceExpiryDate();

    boolean isSubscription();

    boolean isAutoRenewal();

    boolean isActive();
}
