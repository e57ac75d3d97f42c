/*
 * Seeds InMemoryPluginSettings with four JSON-encoded plugin requests under the key the store
 * reads, then exercises PluginSettingsPluginRequestStore. One of the four names the user "gone",
 * who is not among the StandInUsers, and only three requests are expected back. Requests grouped
 * by plugin are expected in key order and paged by the two arguments. After the scheduler's jobs
 * are awaited the stored list holds three entries, and removing p1 leaves only p2's JSON string
 * stored.
 */
package com.atlassian.upm.request;

import java.util.List;

import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.upm.rest.UpmUriBuilder;
import com.atlassian.upm.rest.representations.UpmLinkBuilder;
import com.atlassian.upm.schedule.UpmSchedulerImpl;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

import standin.InMemoryClusterLocks;
import standin.InMemoryPluginSettings;
import standin.StandInUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class StoredPluginRequestsTest
{
    /**
     * Built from the store's class name plus a fixed suffix; it must match the key the store
     * reads, or the seeded requests are not found.
     */
    private static final String KEY = PluginSettingsPluginRequestStore.class.getName() + ":requests:requests_v2";

    @Test
    public void requestsStoredAsJsonAreListedPagedLookedUpAndRemoved()
    {
        StandInUsers users = new StandInUsers();
        users.addUser("alice", "alice@example.com", false, false);
        users.addUser("bob", "bob@example.com", false, false);
        InMemoryPluginSettings settings = new InMemoryPluginSettings();
        settings.put(KEY, ImmutableList.of(json("p2", "alice"), json("p1", "alice"), json("p1", "bob"), json("p3", "gone")));
        UpmSchedulerImpl scheduler = new UpmSchedulerImpl();
        PluginRequestStore store = new PluginSettingsPluginRequestStore(settings, new PluginRequestFactory(users),
            new UpmLinkBuilder(), new UpmUriBuilder(), users, scheduler, new InMemoryClusterLocks(), new ObjectMapper());

        assertEquals(3, Iterables.size(store.getRequests()));
        assertEquals(ImmutableList.of("p1", "p2"), ImmutableList.copyOf(store.getRequestsByPlugin(null, null).keySet()));
        // With arguments 1 and 1 the result is expected to hold just p2, the second of the sorted
        // keys p1 and p2.
        assertEquals(ImmutableList.of("p2"), ImmutableList.copyOf(store.getRequestsByPlugin(1, 1).keySet()));
        PluginRequest bobs = store.getRequest("p1", new UserKey("bob")).get();
        assertEquals("bob@example.com", bobs.getUser().getEmail());
        assertEquals(1234L, bobs.getTimestamp().getMillis());

        scheduler.waitForTriggeredJobs();
        // Three entries remain once the scheduled jobs finish, one fewer than the four seeded.
        assertEquals(3, ((List<?>) settings.get(KEY)).size());

        store.removeRequests("p1");
        assertFalse(store.getRequests("p1").iterator().hasNext());
        assertEquals(ImmutableList.of(json("p2", "alice")), settings.get(KEY));
        scheduler.destroy();
    }

    /**
     * Builds the JSON of one request: pluginName is the upper-cased key, and timestamp is fixed at
     * 1234, which the assertion on bob's request checks.
     */
    private static String json(String pluginKey, String userKey)
    {
        return "{\"pluginKey\":\"" + pluginKey + "\",\"pluginName\":\"" + pluginKey.toUpperCase()
            + "\",\"timestamp\":1234,\"user\":{\"userKey\":\"" + userKey + "\"}}";
    }
}
