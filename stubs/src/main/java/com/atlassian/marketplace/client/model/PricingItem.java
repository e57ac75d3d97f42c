// Stand-in for the maker's marketplace client library, written for this project from its callers: not the maker's library.
package com.atlassian.marketplace.client.model;

public final class PricingItem
{
    private final String licenseType;
    private final int unitCount;
    private final float usdAmount;
    private final String saleType;
    private final boolean enterprise;
    private final LicenseEditionType editionType;

    PricingItem(String licenseType, int unitCount, float usdAmount, String saleType, boolean enterprise,
                LicenseEditionType editionType)
    {
        this.licenseType = licenseType;
        this.unitCount = unitCount;
        this.usdAmount = usdAmount;
        this.saleType = saleType;
        this.enterprise = enterprise;
        this.editionType = editionType;
    }

    public String getLicenseType()
    {
        return licenseType;
    }

    public int getUnitCount()
    {
        return unitCount;
    }

    public float getUsdAmount()
    {
        return usdAmount;
    }

    public LicenseEditionType getEditionTypeVal()
    {
        return editionType;
    }
}
