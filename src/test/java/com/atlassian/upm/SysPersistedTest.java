/*
 * Exercises SysPersisted, which reads and writes UpmSettings flags through plugin settings. The
 * settings are backed by a plain HashMap, so stored values can be inspected and reused. A
 * "restart" builds a fresh SysPersisted over the same map. That shows which values are persisted
 * and which are recomputed at startup from system properties such as "atlassian.upm.on.demand" or
 * a setting's own property key. The cluster lock service is mocked to hand out one mock lock for
 * any name. System properties are JVM-wide and outlive a test, so every test that changes one
 * restores or clears it in a finally block.
 */
package com.atlassian.upm;

import com.atlassian.beehive.compat.ClusterLock;
import com.atlassian.beehive.compat.ClusterLockService;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;
import com.atlassian.sal.api.ApplicationProperties;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.test.MapBackedPluginSettings;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.google.common.base.Preconditions.checkState;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Matchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith (MockitoJUnitRunner.class)
public class SysPersistedTest
{
    private SysPersisted sysPersisted;
    private Map<String, Object> pluginSettingsMap;

    @Mock PluginSettingsFactory pluginSettingsFactory;
    @Mock ApplicationProperties applicationProperties;
    @Mock private ClusterLockServiceFactory lockServiceFactory;
    @Mock private ClusterLockService lockService;
    @Mock private ClusterLock lock;

    @Before
    public void setup() throws Exception
    {
        // Every lock request gets the same mock lock, so lock and unlock calls succeed without a
        // real cluster.
        when(lockService.getLockForName(anyString())).thenReturn(lock);
        when(lockServiceFactory.getClusterLockService()).thenReturn(lockService);

        // A new map per test isolates stored settings. The same map is reused by
        // simulateSystemRestart, so values written before a restart are visible after it.
        pluginSettingsMap = new HashMap<String, Object>();
        when(pluginSettingsFactory.createGlobalSettings()).thenReturn(new MapBackedPluginSettings(pluginSettingsMap));

        sysPersisted = new SysPersisted(pluginSettingsFactory, applicationProperties, lockServiceFactory);
        // Every construction in this class is followed by afterPropertiesSet before any set or is
        // call.
        sysPersisted.afterPropertiesSet();

        // Every test starts with PAC_DISABLED stored as false.
        sysPersisted.set(UpmSettings.PAC_DISABLED, false);
    }

    @Test
    public void assertThatPacIsEnabledByDefault()
    {
        assertFalse(sysPersisted.is(UpmSettings.PAC_DISABLED));
    }

    @Test
    public void assertThatSettingPacDisabledProperlyDisablesPac()
    {
        sysPersisted.set(UpmSettings.PAC_DISABLED, true);
        assertTrue(sysPersisted.is(UpmSettings.PAC_DISABLED));
    }

    @Test
    public void assertThatUnsettingPacDisabledProperlyEnablesPac()
    {
        sysPersisted.set(UpmSettings.PAC_DISABLED, true);
        sysPersisted.set(UpmSettings.PAC_DISABLED, false);

        assertFalse(sysPersisted.is(UpmSettings.PAC_DISABLED));
    }

    @Test
    public void assertThatPacIsAlwaysEnabledForJiraOnDemand()
    {
        try
        {
            // With on-demand on and the display name "jira", a stored true is ignored and PAC
            // still reads as enabled.
            System.setProperty("atlassian.upm.on.demand", "true");
            when(applicationProperties.getDisplayName()).thenReturn("jira");

            sysPersisted.set(UpmSettings.PAC_DISABLED, true);

            assertFalse(sysPersisted.is(UpmSettings.PAC_DISABLED));
        }
        finally
        {
            // Resets to "false" rather than clearing the property, leaving on-demand explicitly
            // off for later tests.
            System.setProperty("atlassian.upm.on.demand", "false");
        }
    }

    @Test
    public void assertThatPacIsAlwaysEnabledForConfluenceOnDemand()
    {
        try
        {
            System.setProperty("atlassian.upm.on.demand", "true");
            when(applicationProperties.getDisplayName()).thenReturn("confluence");

            sysPersisted.set(UpmSettings.PAC_DISABLED, true);

            assertFalse(sysPersisted.is(UpmSettings.PAC_DISABLED));
        }
        finally
        {
            System.setProperty("atlassian.upm.on.demand", "false");
        }
    }

    @Test
    public void assertThatPacPropertyIsRespectedForBambooOnDemand()
    {
        try
        {
            System.setProperty("atlassian.upm.on.demand", "true");
            // Unlike jira and confluence, "bamboo" gets no override, so the stored true is
            // returned.
            when(applicationProperties.getDisplayName()).thenReturn("bamboo");

            sysPersisted.set(UpmSettings.PAC_DISABLED, true);

            assertTrue(sysPersisted.is(UpmSettings.PAC_DISABLED));
        }
        finally
        {
            System.setProperty("atlassian.upm.on.demand", "false");
        }
    }

    @Test
    public void assertThatPurchasedAddonsFeatureIsDisabledWhenOnDemand()
    {
        // checkState throws IllegalStateException if purchased add-ons are already off, for
        // example because on-demand leaked from another test. The case then fails as a broken
        // precondition rather than an assertion.
        checkState(UpmSys.isPurchasedAddonsEnabled());
        try
        {
            setOnDemand(true);
            assertFalse(UpmSys.isPurchasedAddonsEnabled());
        }
        finally
        {
            setOnDemand(false);
        }
    }

    @Test
    public void assertThatSetValueIsPersistedAcrossRestarts() throws Exception
    {
        sysPersisted.set(UpmSettings.PAC_DISABLED, true);

        // Only pluginSettingsMap carries the value across, so this shows set writes through to
        // plugin settings.
        simulateSystemRestart();

        assertTrue(sysPersisted.is(UpmSettings.PAC_DISABLED));
    }

    @Test
    public void assertThatSettingPacDisabledSystemPropertyToFalseWillOverridePersistedValue() throws Exception
    {
        try
        {
            sysPersisted.set(UpmSettings.PAC_DISABLED, true);
            // The property is set after the stored value. The checkState below confirms that the
            // running instance still returns the stored true, so the property only takes effect on
            // the next construction.
            setSystemProperty(UpmSettings.PAC_DISABLED, false);
            checkState(sysPersisted.is(UpmSettings.PAC_DISABLED));

            simulateSystemRestart();

            // After restart the property value false wins over the stored true.
            assertFalse(sysPersisted.is(UpmSettings.PAC_DISABLED));
        }
        finally
        {
            // Passing null clears the property, so it cannot override settings in later tests.
            setSystemProperty(UpmSettings.PAC_DISABLED, null);
        }
    }

    @Test
    public void assertThatSettingPacDisabledSystemPropertyToTrueWillOverridePersistedValue() throws Exception
    {
        try
        {
            sysPersisted.set(UpmSettings.PAC_DISABLED, false);
            setSystemProperty(UpmSettings.PAC_DISABLED, true);
            checkState(!sysPersisted.is(UpmSettings.PAC_DISABLED));

            simulateSystemRestart();

            assertTrue(sysPersisted.is(UpmSettings.PAC_DISABLED));
        }
        finally
        {
            setSystemProperty(UpmSettings.PAC_DISABLED, null);
        }
    }
    
    @Test
    public void assertThatSettingPrivateListingsSystemPropertyToFalseWillOverridePersistedValue() throws Exception
    {
        try
        {
            sysPersisted.set(UpmSettings.PRIVATE_LISTINGS_ENABLED, true);
            setSystemProperty(UpmSettings.PRIVATE_LISTINGS_ENABLED, false);
            // Same pattern as PAC_DISABLED: until the restart the stored true still applies, and
            // afterwards the property's false replaces it.
            checkState(sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED));

            simulateSystemRestart();

            assertFalse(sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED));
        }
        finally
        {
            setSystemProperty(UpmSettings.PRIVATE_LISTINGS_ENABLED, null);
        }
    }

    @Test
    public void assertThatSettingPrivateListingsSystemPropertyToTrueWillOverridePersistedValue() throws Exception
    {
        try
        {
            sysPersisted.set(UpmSettings.PRIVATE_LISTINGS_ENABLED, false);
            setSystemProperty(UpmSettings.PRIVATE_LISTINGS_ENABLED, true);
            checkState(!sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED));

            simulateSystemRestart();

            assertTrue(sysPersisted.is(UpmSettings.PRIVATE_LISTINGS_ENABLED));
        }
        finally
        {
            setSystemProperty(UpmSettings.PRIVATE_LISTINGS_ENABLED, null);
        }
    }

    @Test
    public void assertThatAutoUpdateIsDisabledByDefaultWhenBtf()
    {
        // With on-demand off and nothing stored for AUTO_UPDATE_ENABLED, it reads false.
        assertFalse(sysPersisted.is(UpmSettings.AUTO_UPDATE_ENABLED));
    }

    @Test
    public void assertThatAutoUpdateIsEnabledByDefaultWhenOnDemand() throws Exception
    {
        try
        {
            System.setProperty("atlassian.upm.on.demand", "true");
            // The restart is needed, so a new instance starts while on-demand is already on; the
            // test expects auto-update true from that startup.
            simulateSystemRestart();

            assertTrue(sysPersisted.is(UpmSettings.AUTO_UPDATE_ENABLED));
        }
        finally
        {
            System.setProperty("atlassian.upm.on.demand", "false");
        }
    }

    @Test
    public void assertThatSettingAutoUpdateWhenBtfEnablesAutoUpdateFeature()
    {
        sysPersisted.set(UpmSettings.AUTO_UPDATE_ENABLED, true);

        assertTrue(sysPersisted.is(UpmSettings.AUTO_UPDATE_ENABLED));
    }

    @Test
    public void assertThatUnsettingAutoUpdateWhenBtfDisablesAutoUpdateFeature()
    {
        sysPersisted.set(UpmSettings.AUTO_UPDATE_ENABLED, true);
        sysPersisted.set(UpmSettings.AUTO_UPDATE_ENABLED, false);

        assertFalse(sysPersisted.is(UpmSettings.AUTO_UPDATE_ENABLED));
    }

    // Passes only if the set call throws UnsupportedOperationException. The finally block still
    // resets on-demand before the exception leaves the method.
    @Test (expected = UnsupportedOperationException.class)
    public void assertThatAutoUpdateCannotBeDisabledWhenOnDemand()
    {
        try
        {
            System.setProperty("atlassian.upm.on.demand", "true");
            sysPersisted.set(UpmSettings.AUTO_UPDATE_ENABLED, false);
        }
        finally
        {
            System.setProperty("atlassian.upm.on.demand", "false");
        }
    }

    private void setOnDemand(boolean isOnDemand)
    {
        // Writes "true" or "false", the same values the other tests set directly under this key.
        System.setProperty("atlassian.upm.on.demand", Boolean.toString(isOnDemand));
    }

    private void setSystemProperty(UpmSettings setting, Boolean value)
    {
        if (value == null)
        {
            // Clearing, not setting "false", removes the override entirely so the stored value is
            // used again.
            System.clearProperty(setting.getSysPropertyKey());
        }
        else
        {
            System.setProperty(setting.getSysPropertyKey(), Boolean.toString(value));
        }
    }

    private void simulateSystemRestart() throws Exception
    {
        // A new factory mock returns a new MapBackedPluginSettings over the same map.
        // applicationProperties and lockServiceFactory carry over, so earlier getDisplayName stubs
        // still apply.
        pluginSettingsFactory = mock(PluginSettingsFactory.class);
        when(pluginSettingsFactory.createGlobalSettings()).thenReturn(new MapBackedPluginSettings(pluginSettingsMap));
        sysPersisted = new SysPersisted(pluginSettingsFactory, applicationProperties, lockServiceFactory);
        // Runs startup logic again, which is where system-property overrides are applied, as the
        // override tests show.
        sysPersisted.afterPropertiesSet();
    }
}
