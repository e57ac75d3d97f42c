/*
 * Exercises the plugin-request store against an in-memory settings map, a mocked JSON mapper and a
 * mocked request factory. Each stored string is read back by the mapper as the representation
 * registered for that plugin key, and is written back as that same key, so the stored list is both
 * the data and an easy thing to assert on. Setup stores three requests for p1, two for p2 and one
 * for p3. The tests page the grouped results and look requests up by user key. They also check
 * that a request whose user no longer resolves is hidden and, once scheduled jobs run, dropped
 * from storage.
 */
package com.atlassian.upm.request;

import com.atlassian.beehive.compat.ClusterLock;
import com.atlassian.beehive.compat.ClusterLockService;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.sal.usercompatibility.UserProfile;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.request.rest.representations.PluginRequestRepresentation;
import com.atlassian.upm.rest.UpmUriBuilder;
import com.atlassian.upm.rest.representations.UpmLinkBuilder;
import com.atlassian.upm.schedule.MockUpmScheduler;
import com.atlassian.upm.test.MapBackedPluginSettings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.runners.MockitoJUnitRunner;

import static com.atlassian.sal.usercompatibility.UserKeys.getUserKeyFrom;
import static com.atlassian.upm.api.util.Option.some;
import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertFalse;
import static junit.framework.Assert.assertTrue;
import static org.hamcrest.MatcherAssert.assertThat;
import static org.hamcrest.Matchers.equalTo;
import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.not;
import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyString;
import static org.mockito.Matchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(MockitoJUnitRunner.class)
public class PluginSettingsPluginRequestStoreTest
{
    private static final String PLUGIN_KEY1 = "p1";
    private static final String PLUGIN_KEY2 = "p2";
    private static final String PLUGIN_KEY3 = "p3";
    private static final String PLUGIN_KEY_DELETED_USER = "plugin request by deleted user";
    /**
     * Must equal the key the store reads and writes; setup and tests put the request list here,
     * and the deleted-user test reads it back.
     */
    private static final String PLUG_SETTINGS_KEY = PluginSettingsPluginRequestStore.class.getName() + ":requests:requests_v2";
    private static final String USERNAME = "username";
    /**
     * Its string value "user" differs from USERNAME, which the username lookup test relies on to
     * get no match.
     */
    private static final UserKey USER_KEY = getUserKeyFrom("user");
    private static final UserKey DELETED_USER_KEY = getUserKeyFrom("deleted_user");

    @Mock PluginSettingsFactory pluginSettingsFactory;
    @Mock PluginRequestFactory requestFactory;
    @Mock UpmLinkBuilder linkBuilder;
    @Mock UpmUriBuilder uriBuilder;
    @Mock UserManager userManager;
    /**
     * Stubbed per plugin key by initRequest, so each stored string turns into exactly one
     * representation.
     */
    @Mock ObjectMapper mapper;
    @Mock UserProfile existingUser;
    /**
     * The factory hands out a service that returns the same lock mock for any name, and that
     * lock's unstubbed methods only return default values.
     */
    @Mock private ClusterLockServiceFactory lockServiceFactory;
    @Mock private ClusterLockService lockService;
    @Mock private ClusterLock lock;

    /**
     * Its triggered jobs run only when waitForTriggeredJobs is called, which the deleted-user
     * tests do before checking storage.
     */
    MockUpmScheduler scheduler;

    private PluginRequest req1, req2, req3;

    private PluginRequestStore requestStore;
    /**
     * The same map the settings object wraps, so a test can replace the stored list before a call
     * and read what the store wrote after.
     */
    private Map<String, Object> pluginSettingsMap;

    @Before
    public void setup() throws Exception
    {
        when(existingUser.getUsername()).thenReturn(USERNAME);
        when(existingUser.getUserKey()).thenReturn(USER_KEY);
        // Only USER_KEY resolves to a profile here; other keys get null from the mock unless a
        // test stubs them.
        when(userManager.getUserProfile(USER_KEY)).thenReturn(existingUser);
        when(userManager.getRemoteUser()).thenReturn(existingUser);
        // These stubs must exist before any store call, because stored entries are decoded through
        // the mapper and the factory.
        req1 = initRequest(PLUGIN_KEY1);
        req2 = initRequest(PLUGIN_KEY2);
        req3 = initRequest(PLUGIN_KEY3);

        pluginSettingsMap = new HashMap<>();
        // Three requests for p1, two for p2 and one for p3; these counts decide the order the
        // paging tests expect.
        pluginSettingsMap.put(PLUG_SETTINGS_KEY,
                ImmutableList.of(PLUGIN_KEY1, PLUGIN_KEY1, PLUGIN_KEY1, PLUGIN_KEY2, PLUGIN_KEY2, PLUGIN_KEY3));

        when(pluginSettingsFactory.createGlobalSettings()).thenReturn(new MapBackedPluginSettings(pluginSettingsMap));

        when(lockService.getLockForName(anyString())).thenReturn(lock);
        when(lockServiceFactory.getClusterLockService()).thenReturn(lockService);

        scheduler = new MockUpmScheduler();
        requestStore = new PluginSettingsPluginRequestStore(pluginSettingsFactory, requestFactory, linkBuilder,
                uriBuilder, userManager, scheduler, lockServiceFactory, mapper);
    }

    @Test
    public void assertThatAllPluginRequestsAreReturnedWhenNoPagingParametersAreSpecified() {
        // Null paging values mean no limit, and duplicates merge, so the six entries come back as
        // three plugin groups.
        Map<String, Iterable<PluginRequest>> requestsByPlugin = requestStore.getRequestsByPlugin(null, null);
        assertEquals(3, requestsByPlugin.size());
    }

    @Test
    public void assertThatMaxResultsParameterIsRespected() {
        // First argument is page size, second start index; p1 has three requests and so ranks
        // first.
        Map<String, Iterable<PluginRequest>> requestsByPlugin = requestStore.getRequestsByPlugin(1, 0);
        assertEquals(1, requestsByPlugin.size());
        assertTrue(requestsByPlugin.containsKey(PLUGIN_KEY1));
    }

    @Test
    public void assertThatStartIndexParameterIsRespected() {
        // Skipping one group leaves p2, with two requests, ahead of p3, with one.
        Map<String, Iterable<PluginRequest>> requestsByPlugin = requestStore.getRequestsByPlugin(1, 1);
        assertEquals(1, requestsByPlugin.size());
        assertTrue(requestsByPlugin.containsKey(PLUGIN_KEY2));
    }

    @Test
    public void assertThatTopMostRequestedPluginIsIncludedInPagedResultsWhenItWasRequestedFirst() {
        Map<String, Iterable<PluginRequest>> requestsByPlugin = requestStore.getRequestsByPlugin(1, 0);
        assertTrue(requestsByPlugin.containsKey(PLUGIN_KEY1));
    }

    @Test
    public void assertThatTopMostRequestedPluginIsIncludedInPagedResultsWhenItWasRequestedLast() {
        // p3 is stored last but requested three times, so ranking goes by count rather than stored
        // order.
        pluginSettingsMap.put(PLUG_SETTINGS_KEY,
                ImmutableList.of(PLUGIN_KEY1, PLUGIN_KEY2, PLUGIN_KEY2, PLUGIN_KEY3, PLUGIN_KEY3, PLUGIN_KEY3));

        Map<String, Iterable<PluginRequest>> requestsByPlugin = requestStore.getRequestsByPlugin(1, 0);
        assertTrue(requestsByPlugin.containsKey(PLUGIN_KEY3));
    }

    @Test
    public void assertThatPluginRequestCanBeRetrievedByUserKey()
    {
        // The p1 representation carries the user key string "user", which matches USER_KEY.
        Option<PluginRequest> requestsByUserKey = requestStore.getRequest(PLUGIN_KEY1, USER_KEY);
        assertThat(requestsByUserKey, equalTo(some(req1)));
    }

    @Test
    public void assertThatPluginRequestCanNotBeRetrievedByUsernameIfDifferentFromUserKey()
    {
        // A key built from "username" matches nothing, since lookup compares user keys, not
        // usernames.
        Option<PluginRequest> requestsByUsername = requestStore.getRequest(PLUGIN_KEY1, new UserKey(USERNAME));
        assertThat(requestsByUsername, equalTo(Option.none(PluginRequest.class)));
    }

    @Test
    public void assertThatPluginRequestByDeletedUserDoesNotGetReturnedOrThrowAnException() throws Exception
    {
        initPluginRequestByDeletedUserScenario();

        // The count is taken before the scheduler runs, so the deleted user's entry must already
        // be filtered out of the result.
        Iterable<PluginRequest> requests = requestStore.getRequests();
        int requestCount = Iterables.size(requests);

        scheduler.waitForTriggeredJobs();

        assertEquals(1, requestCount);
        assertFalse(Iterables.getOnlyElement(requests).getPluginKey().equals(PLUGIN_KEY_DELETED_USER));
    }

    @Test
    public void assertThatPluginRequestByDeletedUserGetsRemovedFromUnderlyingStorage() throws Exception
    {
        initPluginRequestByDeletedUserScenario();

        int requestCount = Iterables.size(requestStore.getRequests());

        scheduler.waitForTriggeredJobs();

        // The mapper writes each request back as its plugin key, so the list left in storage
        // should hold only the one key that was returned.
        assertEquals(requestCount, Iterables.size((Iterable) pluginSettingsMap.get(PLUG_SETTINGS_KEY)));
        assertThat((Iterable) pluginSettingsMap.get(PLUG_SETTINGS_KEY), not(hasItem(PLUGIN_KEY_DELETED_USER)));
    }

    private void initPluginRequestByDeletedUserScenario()
            throws Exception
    {
        UserProfile deletedUser = mock(UserProfile.class);

        when(deletedUser.getUserKey()).thenReturn(DELETED_USER_KEY);
        when(deletedUser.getUsername()).thenReturn(DELETED_USER_KEY.getStringValue());
        // While the request is built the deleted user still resolves to a profile; the stub below
        // then makes the lookup return null, which is how a deleted user looks to the store.
        when(userManager.getUserProfile(DELETED_USER_KEY)).thenReturn(existingUser);

        // Registers the deleted-user entry under its own plugin key, with the user key string
        // deleted_user.
        initRequest(PLUGIN_KEY_DELETED_USER, deletedUser);

        when(userManager.getUserProfile(DELETED_USER_KEY)).thenReturn(null);

        // Storage now holds one normal request and one from the deleted user, so exactly one
        // should survive.
        pluginSettingsMap.put(PLUG_SETTINGS_KEY,
                ImmutableList.of(PLUGIN_KEY1, PLUGIN_KEY_DELETED_USER));
    }

    private PluginRequest initRequest(String pluginKey) throws Exception
    {
        return initRequest(pluginKey, existingUser);
    }

    private PluginRequest initRequest(String pluginKey, UserProfile requestingUser) throws Exception
    {
        // The mapper yields this mock for the key, and getRequest compares its user key string.
        PluginRequestRepresentation rep = mock(PluginRequestRepresentation.class);
        PluginRequestRepresentation.UserProfileRepresentation user = mock(PluginRequestRepresentation.UserProfileRepresentation.class);
        UserKey userKey = requestingUser.getUserKey();

        when(user.getUserKey()).thenReturn(userKey.getStringValue());
        when(rep.getPluginKey()).thenReturn(pluginKey);
        when(rep.getPluginName()).thenReturn(pluginKey);
        when(rep.getTimestamp()).thenReturn(new Date());
        when(rep.getUser()).thenReturn(user);
        // The plugin key serves as the serialized form: reading it yields rep and writing rep
        // yields the key again, so storage can be checked by key.
        when(mapper.readValue(pluginKey, PluginRequestRepresentation.class)).thenReturn(rep);
        when(mapper.writeValueAsString(rep)).thenReturn(pluginKey);

        // Built with the current time and no optional string value; the factory returns it for
        // every stored entry with this plugin key.
        PluginRequest req = new PluginRequest(pluginKey, pluginKey, requestingUser, new DateTime(), Option.none(String.class));

        // Only the plugin key must match; any user key, name and other arguments return the same
        // request.
        when(requestFactory.getPluginRequest(any(UserKey.class), eq(pluginKey), anyString(),
                any(), any())).thenReturn(req);
        return req;
    }
}
