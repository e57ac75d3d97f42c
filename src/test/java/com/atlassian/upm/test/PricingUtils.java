/*
 * Produces fake Marketplace pricing and license objects for tests, plus Hamcrest matchers that
 * check prices against the same formula. makePriceInternal is the single source of amounts:
 * createPricingItem uses it to build items, and the matchers use makePrice or makeRenewalPrice, so
 * expected values agree with generated ones. createPricingItems expands license types and unit
 * counts into NEW and RENEWAL items, with enterprise variants except for ROLE_TIER. Licenses are
 * Mockito mocks whose only varying trait is the expiry date.
 */
package com.atlassian.upm.test;

import com.atlassian.marketplace.client.model.LicenseEditionType;
import com.atlassian.marketplace.client.model.Pricing;
import com.atlassian.marketplace.client.model.PricingItem;
import com.atlassian.marketplace.client.model.PricingRole;
import com.atlassian.test.NamedFunction;
import com.atlassian.test.ReflectionFunctions;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.rest.representations.PluginPricingItemRepresentation;
import com.google.common.collect.ImmutableList;
import com.google.inject.internal.ImmutableMap;

import java.util.Map;

import org.hamcrest.Matcher;
import org.joda.time.DateTime;

import static com.atlassian.marketplace.client.model.LicenseEditionType.ROLE_TIER;
import static com.atlassian.marketplace.client.model.ModelBuilders.pricing;
import static com.atlassian.marketplace.client.model.ModelBuilders.pricingItem;
import static com.atlassian.marketplace.client.model.ModelBuilders.pricingRole;
import static com.atlassian.upm.api.license.entity.LicenseType.ACADEMIC;
import static com.atlassian.upm.api.license.entity.LicenseType.COMMERCIAL;
import static com.atlassian.upm.api.license.entity.LicenseType.STARTER;
import static com.atlassian.upm.api.util.Option.some;
import static com.atlassian.upm.license.PluginLicenses.isPluginRenewable;
import static com.google.common.collect.Iterables.concat;
import static com.google.inject.internal.Preconditions.checkState;
import static org.hamcrest.Matchers.allOf;
import static org.hamcrest.Matchers.equalToIgnoringCase;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

public class PricingUtils
{
    /**
     * Ready-made lists for the types parameters; the STARTER variant triggers the starter rule in
     * createPricingItems.
     */
    public static final LicenseType[] COMMERCIAL_ACADEMIC = {COMMERCIAL, ACADEMIC};
    public static final LicenseType[] STARTER_COMMERCIAL_ACADEMIC = {STARTER, COMMERCIAL, ACADEMIC};

    /**
     * Only these three types have prices; any other LicenseType makes makePriceInternal throw.
     */
    private static final Map<LicenseType, Float> basePrices = ImmutableMap.of(
            STARTER, 1000f,
            COMMERCIAL, 1000f,
            ACADEMIC, 490f
    );

    public static Float makePrice(LicenseType type, int unitCount, boolean enterprise)
    {
        return makePriceInternal(type, unitCount, false, enterprise);
    }

    public static Float makeRenewalPrice(LicenseType type, int unitCount, boolean enterprise)
    {
        return makePriceInternal(type, unitCount, true, enterprise);
    }

    /**
     * New price is base plus unit count; renewal is half the base minus 0.25, plus unit count;
     * enterprise doubles the base first. Example: COMMERCIAL, 10 units, renewal, enterprise gives
     * 1000*2=2000, then 2000*0.5-0.25=999.75, then +10=1009.75. A negative unit count adds 999
     * instead, so ACADEMIC with -1, new, non-enterprise gives 490+999=1489.
     */
    private static Float makePriceInternal(LicenseType type, int unitCount, boolean renewal, boolean enterprise)
    {
        // Checked before the get so a missing type fails with IllegalStateException rather than a
        // NullPointerException when the null Float is unboxed below.
        if (!basePrices.containsKey(type))
        {
            throw new IllegalStateException();
        }
        Float basePrice = basePrices.get(type);
        if (enterprise)
        {
            // Reassigns the local boxed Float; the map entry is unchanged.
            basePrice *= 2f;
        }
        return ((renewal ? basePrice * 0.5f - 0.25f : basePrice)
                + (unitCount < 0 ? 999 : unitCount));
    }

    /**
     * Items for unit counts 1 and 3 under ROLE_TIER, so each type and count gets only NEW and
     * RENEWAL, with the Agent role attached. Because each call has a single unit count, a types
     * array with STARTER first leaves the later types with no items.
     */
    public static Pricing makeDummyRoleBasedOnDemandMonthlyPricing(LicenseType[] types)
    {
        return pricing()
                .items(concat(createPricingItems(types, ROLE_TIER, 1), createPricingItems(types, ROLE_TIER, 3)))
                .role(getRole(ROLE_TIER))
                .build();
    }

    /**
     * A role is set only for ROLE_TIER; other edition types get no role.
     */
    public static Pricing makeDummyPricing(LicenseType[] types, LicenseEditionType editionType, int... unitCounts)
    {
        return pricing().items(createPricingItems(types, editionType, unitCounts)).role(getRole(editionType)).build();
    }

    /**
     * Uses the default edition type and sets no role at all.
     */
    public static Pricing makeDummyPricing(LicenseType[] types, int... unitCounts)
    {
        return pricing().items(createPricingItems(types, unitCounts)).build();
    }

    public static Iterable<PricingItem> createPricingItems(LicenseType[] types, int... unitCounts)
    {
        return createPricingItems(types, LicenseEditionType.getDefault(), unitCounts);
    }

    public static Iterable<PricingItem> createPricingItems(LicenseType[] types, LicenseEditionType editionType,
            int... unitCounts)
    {
        final ImmutableList.Builder<PricingItem> ret = ImmutableList.builder();
        // Set when STARTER is reached, not before, so types listed ahead of STARTER still get
        // every unit count.
        boolean hasStarter = false;
        for (LicenseType type : types)
        {
            if (type == STARTER)
            {
                hasStarter = true;
            }
            // Example with STARTER_COMMERCIAL_ACADEMIC and counts 10, 25, 50: STARTER gets 10,
            // COMMERCIAL and ACADEMIC get 25 and 50. The test compares values, so a later count
            // equal to the first is treated as the first. With no unit counts the body never runs,
            // so unitCounts[0] is never read and the result is empty.
            for (int unitCount : unitCounts)
            {
                // Once a starter type has been seen, the starter only gets the first unit count
                // and the other types only get the remaining unit counts.
                if (!hasStarter || (type == STARTER && unitCount == unitCounts[0]) || (type != STARTER && unitCount != unitCounts[0]))
                {
                    // Order per type and count is NEW then RENEWAL, then for non-ROLE_TIER
                    // enterprise RENEWAL and enterprise NEW, so four items each, or two for
                    // ROLE_TIER.
                    ret.add(createPricingItem(type, unitCount, false, false, editionType));
                    ret.add(createPricingItem(type, unitCount, true, false, editionType));
                    if (editionType != ROLE_TIER)
                    {
                        ret.add(createPricingItem(type, unitCount, true, true, editionType));
                        ret.add(createPricingItem(type, unitCount, false, true, editionType));
                    }
                }
            }
        }
        return ret.build();
    }

    /**
     * Amount comes from makePriceInternal, the same formula the matchers use; licenseType holds
     * the enum name and saleType is RENEWAL or NEW.
     */
    public static PricingItem createPricingItem(LicenseType type, int unitCount, boolean renewal, boolean enterprise,
            LicenseEditionType editionType)
    {
        return pricingItem()
                .licenseType(type.name())
                .unitCount(unitCount)
                .usdAmount(makePriceInternal(type, unitCount, renewal, enterprise))
                .saleType(renewal ? "RENEWAL" : "NEW")
                .enterprise(enterprise)
                .editionType(editionType)
                .build();
    }

    public static PluginLicense makeNonRenewableLicense()
    {
        // Expires 1000 days from now; unlike makeRenewableLicense, renewability is not checked
        // here.
        return makeLicense(new DateTime().plusDays(1000));
    }

    public static PluginLicense makeRenewableLicense()
    {
        PluginLicense ret = makeLicense(new DateTime().plusDays(1));
        // Throws IllegalStateException if isPluginRenewable does not accept a license expiring one
        // day from now, so tests never run with a mislabeled license.
        checkState(isPluginRenewable(some(ret), Option.<Integer>none(Integer.class)));
        return ret;
    }

    /**
     * Valid, non-evaluation COMMERCIAL license with no error, whose expiry and maintenance expiry
     * are both expiryDate; unstubbed methods return Mockito defaults.
     */
    private static PluginLicense makeLicense(DateTime expiryDate)
    {
        final PluginLicense ret = mock(PluginLicense.class);
        when(ret.isValid()).thenReturn(true);
        when(ret.getError()).thenReturn(Option.none(LicenseError.class));
        when(ret.getLicenseType()).thenReturn(COMMERCIAL);
        when(ret.isEvaluation()).thenReturn(false);
        when(ret.getExpiryDate()).thenReturn(some(expiryDate));
        when(ret.getMaintenanceExpiryDate()).thenReturn(some(expiryDate));
        return ret;
    }

    public static NamedFunction<PricingItem, String> pricingLicenseType()
    {
        // Looks up the getter by name through reflection, so renaming a PricingItem getter breaks
        // these accessors only when a test runs.
        return ReflectionFunctions.accessor(PricingItem.class, String.class, "getLicenseType");
    }

    public static NamedFunction<PricingItem, Integer> pricingUnitCount()
    {
        // Passes primitive Integer.TYPE, whereas the representation accessor below passes
        // Integer.class.
        return ReflectionFunctions.accessor(PricingItem.class, Integer.TYPE, "getUnitCount");
    }

    public static NamedFunction<PricingItem, LicenseEditionType> pricingEditionType()
    {
        return ReflectionFunctions.accessor(PricingItem.class, LicenseEditionType.class, "getEditionTypeVal");
    }

    public static NamedFunction<PricingItem, Float> pricingAmount()
    {
        return ReflectionFunctions.accessor(PricingItem.class, Float.TYPE, "getUsdAmount");
    }

    /**
     * Expected amount is the NEW-sale price from makePrice, so this matcher does not match renewal
     * items.
     */
    public static Matcher<PricingItem> isCorrectPricing(LicenseType type, LicenseEditionType editionType, int unitCount,
            boolean enterprise)
    {
        return allOf(
                pricingLicenseType().is(equalToIgnoringCase(type.name())),
                pricingUnitCount().is(Integer.valueOf(unitCount)),
                pricingEditionType().is(editionType),
                pricingAmount().is(makePrice(type, unitCount, enterprise))
        );
    }

    public static Matcher<PricingItem> isCorrectPricing(LicenseType type, int unitCount, boolean enterprise)
    {
        return isCorrectPricing(type, LicenseEditionType.USER_TIER, unitCount, enterprise);
    }

    /**
     * Defaults to USER_TIER and non-enterprise.
     */
    public static Matcher<PricingItem> isCorrectPricing(LicenseType type, int unitCount)
    {
        return isCorrectPricing(type, LicenseEditionType.USER_TIER, unitCount);
    }

    public static Matcher<PricingItem> isCorrectPricing(LicenseType type, LicenseEditionType editionType, int unitCount)
    {
        return isCorrectPricing(type, editionType, unitCount, false);
    }

    public static Matcher<PricingItem> isCorrectRenewalPricing(LicenseType type, int unitCount)
    {
        return isCorrectRenewalPricing(type, unitCount, false);
    }

    /**
     * Unlike isCorrectPricing, edition type is not checked here.
     */
    public static Matcher<PricingItem> isCorrectRenewalPricing(LicenseType type, int unitCount, boolean enterprise)
    {
        return allOf(
                pricingLicenseType().is(equalToIgnoringCase(type.name())),
                pricingUnitCount().is(Integer.valueOf(unitCount)),
                pricingAmount().is(makeRenewalPrice(type, unitCount, enterprise))
        );
    }

    public static NamedFunction<PluginPricingItemRepresentation, String> pricingRepLicenseType()
    {
        return ReflectionFunctions.accessor(PluginPricingItemRepresentation.class, String.class, "getLicenseType");
    }

    public static NamedFunction<PluginPricingItemRepresentation, Integer> pricingRepUnitCount()
    {
        return ReflectionFunctions.accessor(PluginPricingItemRepresentation.class, Integer.class, "getUnitCount");
    }

    public static NamedFunction<PluginPricingItemRepresentation, Float> pricingRepAmount()
    {
        return ReflectionFunctions.accessor(PluginPricingItemRepresentation.class, Float.class, "getUsdAmount");
    }

    public static Matcher<PluginPricingItemRepresentation> isCorrectPricingRep(LicenseType type, int unitCount)
    {
        return isCorrectPricingRep(type, unitCount, false);
    }

    /**
     * Same checks as isCorrectPricing for the REST representation, without edition type.
     */
    public static Matcher<PluginPricingItemRepresentation> isCorrectPricingRep(LicenseType type, int unitCount,
            boolean enterprise)
    {
        return allOf(
                pricingRepLicenseType().is(equalToIgnoringCase(type.name())),
                pricingRepUnitCount().is(Integer.valueOf(unitCount)),
                pricingRepAmount().is(makePrice(type, unitCount, enterprise))
        );
    }

    public static Matcher<PluginPricingItemRepresentation> isCorrectRenewalPricingRep(LicenseType type, int unitCount)
    {
        return isCorrectRenewalPricingRep(type, unitCount, false);
    }

    public static Matcher<PluginPricingItemRepresentation> isCorrectRenewalPricingRep(LicenseType type, int unitCount,
            boolean enterprise)
    {
        return allOf(
                pricingRepLicenseType().is(equalToIgnoringCase(type.name())),
                pricingRepUnitCount().is(Integer.valueOf(unitCount)),
                pricingRepAmount().is(makeRenewalPrice(type, unitCount, enterprise))
        );
    }

    /**
     * ROLE_TIER gets a role named Agent/Agents; every other edition type gets none.
     */
    private static Option<PricingRole> getRole(LicenseEditionType editionType)
    {
        switch (editionType)
        {
            case ROLE_TIER:
                return some(pricingRole().singularName("Agent").pluralName("Agents").build());
            default:
                return Option.none(PricingRole.class);
        }
    }
}
