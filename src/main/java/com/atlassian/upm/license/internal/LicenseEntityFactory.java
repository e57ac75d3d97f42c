package com.atlassian.upm.license.internal;

import com.atlassian.extras.api.ProductLicense;
import com.atlassian.plugin.Plugin;
import com.atlassian.upm.api.license.entity.LicenseError;
import com.atlassian.upm.api.license.entity.LicenseType;
import com.atlassian.upm.api.license.entity.PluginLicense;
import com.atlassian.upm.api.util.Option;

import java.util.Arrays;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Makes plugin licences out of the host's licences.
 */
public class LicenseEntityFactory
{
    /**
     * The licence that the host licence embeds for the plugin. Its terms are the host licence's
     * properties {@code <pluginKey>.<term>}: {@code active}, {@code autoRenewal}, {@code subscription},
     * {@code evaluation} ("true" or not), {@code licenseType} (a {@link LicenseType} name),
     * {@code expiryDate} and {@code maintenanceExpiryDate} (ISO-8601). It is valid while active.
     *
     * @param plugin the installed plugin, if any: an embedded licence's terms do not depend on it
     * @param pluginName names the plugin in the licence's description; callers that know no name give the key
     * @param embedded whether the licence is embedded in the host licence, as all licences made here are
     */
    public PluginLicense getPluginLicense(ProductLicense hostLicense, String pluginKey, Option<Plugin> plugin,
                                          String pluginName, boolean embedded)
    {
        // The prefix ends in a dot, so key "x" reads "x.active". The plugin and embedded flag are
        // not used: the licence depends only on the host licence and the key.
        return new EmbeddedPluginLicense(hostLicense, pluginKey + ".", pluginName);
    }

    private static final class EmbeddedPluginLicense implements PluginLicense
    {
        private final ProductLicense hostLicense;
        private final String prefix;
        private final String pluginName;

        EmbeddedPluginLicense(ProductLicense hostLicense, String prefix, String pluginName)
        {
            this.hostLicense = hostLicense;
            this.prefix = prefix;
            this.pluginName = pluginName;
        }

        public boolean isValid()
        {
            return isActive();
        }

        public Option<LicenseError> getError()
        {
            // Never reports an error, even when inactive. Invalidity shows only through isValid.
            return Option.none(LicenseError.class);
        }

        public LicenseType getLicenseType()
        {
            String type = property("licenseType");
            // A missing property gives null. The name must match a LicenseType constant exactly,
            // or valueOf throws IllegalArgumentException.
            return type == null ? null : LicenseType.valueOf(type);
        }

        public boolean isEvaluation()
        {
            return flag("evaluation");
        }

        public Option<DateTime> getExpiryDate()
        {
            return date("expiryDate");
        }

        public Option<DateTime> getMaintenanceExpiryDate()
        {
            return date("maintenanceExpiryDate");
        }

        public boolean isSubscription()
        {
            return flag("subscription");
        }

        public boolean isAutoRenewal()
        {
            return flag("autoRenewal");
        }

        public boolean isActive()
        {
            return flag("active");
        }

        private String property(String term)
        {
            return hostLicense.getProperty(prefix + term);
        }

        private boolean flag(String term)
        {
            // Only "true", in any letter case, gives true. A missing or other value gives false.
            return Boolean.parseBoolean(property(term));
        }

        private Option<DateTime> date(String term)
        {
            String date = property(term);
            // Joda parses the value as ISO-8601. A malformed value throws IllegalArgumentException
            // on every read instead of giving none.
            return date == null ? Option.none(DateTime.class) : Option.some(new DateTime(date));
        }

        private List<Object> terms()
        {
            // These terms alone decide equality and hashing. Key and name are left out, so two
            // plugins' licences with the same terms are equal. Each call rereads the host
            // licence's properties.
            return Arrays.<Object>asList(getLicenseType(), isEvaluation(), getExpiryDate(), getMaintenanceExpiryDate(),
                isSubscription(), isAutoRenewal(), isActive());
        }

        @Override
        public boolean equals(Object other)
        {
            return other instanceof EmbeddedPluginLicense && terms().equals(((EmbeddedPluginLicense) other).terms());
        }

        @Override
        public int hashCode()
        {
            return terms().hashCode();
        }

        @Override
        public String toString()
        {
            return "licence of " + pluginName + " embedded in the host licence: " + terms();
        }
    }
}
