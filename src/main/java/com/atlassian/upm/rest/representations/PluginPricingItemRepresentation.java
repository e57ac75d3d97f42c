/*
 * Copies a marketplace price item's licence type, unit count and US dollar amount when
 * constructed, so later reads do not touch the item again. A null item fails with
 * NullPointerException at construction.
 */
package com.atlassian.upm.rest.representations;

import com.atlassian.marketplace.client.model.PricingItem;

/**
 * A marketplace price as the plug-in's REST resources answer it.
 */
public class PluginPricingItemRepresentation
{
    private final String licenseType;
    private final Integer unitCount;
    private final Float usdAmount;

    public PluginPricingItemRepresentation(PricingItem item)
    {
        this.licenseType = item.getLicenseType();
        this.unitCount = item.getUnitCount();
        this.usdAmount = item.getUsdAmount();
    }

    public String getLicenseType()
    {
        return licenseType;
    }

    public Integer getUnitCount()
    {
        return unitCount;
    }

    public Float getUsdAmount()
    {
        return usdAmount;
    }
}
