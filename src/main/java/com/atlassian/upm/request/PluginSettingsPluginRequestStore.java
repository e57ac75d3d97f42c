/*
 * Every read starts in getRequests, which loads and parses the stored list, hides entries whose
 * profile lookup returns null, and schedules a cleanup when it hid any. The per-plugin, per-user
 * and grouped lookups filter or index that result. Writes only remove: removeRequests and the
 * cleanup both go through removeWhere, which reloads and rewrites the list under a cluster lock.
 * No method here adds requests.
 */
package com.atlassian.upm.request;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.atlassian.beehive.compat.ClusterLock;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.sal.usercompatibility.UserKey;
import com.atlassian.sal.usercompatibility.UserManager;
import com.atlassian.upm.api.util.Option;
import com.atlassian.upm.request.rest.representations.PluginRequestRepresentation;
import com.atlassian.upm.rest.UpmUriBuilder;
import com.atlassian.upm.rest.representations.UpmLinkBuilder;
import com.atlassian.upm.schedule.UpmScheduler;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimaps;

import org.codehaus.jackson.map.ObjectMapper;
import org.joda.time.DateTime;
import org.joda.time.Duration;

import static com.google.common.base.Preconditions.checkNotNull;

/**
 * Keeps plugin requests in the host's global plugin settings, as a list of JSON strings of
 * {@link PluginRequestRepresentation}. Requests of users who no longer exist are left out, and a
 * scheduled task removes them from storage.
 */
public class PluginSettingsPluginRequestStore implements PluginRequestStore
{
    /**
     * Both the settings key of the stored list and the name of the cluster lock; requests stored
     * under any other key are not seen, and the install test seeds this exact string.
     */
    private static final String KEY = PluginSettingsPluginRequestStore.class.getName() + ":requests:requests_v2";

    private final PluginSettingsFactory pluginSettingsFactory;
    private final PluginRequestFactory requestFactory;
    private final UpmLinkBuilder linkBuilder;
    private final UpmUriBuilder uriBuilder;
    private final UserManager userManager;
    private final UpmScheduler scheduler;
    private final ClusterLockServiceFactory lockServiceFactory;
    private final ObjectMapper mapper;

    public PluginSettingsPluginRequestStore(PluginSettingsFactory pluginSettingsFactory,
        PluginRequestFactory requestFactory, UpmLinkBuilder linkBuilder, UpmUriBuilder uriBuilder,
        UserManager userManager, UpmScheduler scheduler, ClusterLockServiceFactory lockServiceFactory,
        ObjectMapper mapper)
    {
        this.pluginSettingsFactory = checkNotNull(pluginSettingsFactory, "pluginSettingsFactory");
        this.requestFactory = checkNotNull(requestFactory, "requestFactory");
        this.linkBuilder = linkBuilder;
        this.uriBuilder = uriBuilder;
        this.userManager = checkNotNull(userManager, "userManager");
        this.scheduler = checkNotNull(scheduler, "scheduler");
        this.lockServiceFactory = checkNotNull(lockServiceFactory, "lockServiceFactory");
        this.mapper = checkNotNull(mapper, "mapper");
    }

    public Iterable<PluginRequest> getRequests()
    {
        ImmutableList.Builder<PluginRequest> requests = ImmutableList.builder();
        boolean userDeleted = false;
        // The list is loaded and parsed again on every call, and one malformed entry makes read
        // throw UncheckedIOException for the whole call.
        for (String json : load())
        {
            PluginRequestRepresentation rep = read(json);
            if (isUserDeleted(rep))
            {
                userDeleted = true;
            }
            else
            {
                // The stored form has no message, so each request comes back with Option.none; a
                // null stored timestamp becomes the current time, since Joda's DateTime treats
                // null as now.
                requests.add(requestFactory.getPluginRequest(userKey(rep), rep.getPluginKey(), rep.getPluginName(),
                    new DateTime(rep.getTimestamp()), Option.none(String.class)));
            }
        }
        // At most one cleanup is triggered per call. It runs on the scheduler with no delay, so
        // this call does not wait, and hidden entries stay in storage until it has run.
        if (userDeleted)
        {
            scheduler.triggerRunnable(() -> removeWhere(this::isUserDeleted), Duration.ZERO,
                "remove plugin requests of deleted users");
        }
        return requests.build();
    }

    public Iterable<PluginRequest> getRequests(String pluginKey)
    {
        // Exact, case-sensitive key match, copied so iterating the result does not run the filter
        // again.
        return ImmutableList.copyOf(Iterables.filter(getRequests(), request -> request.getPluginKey().equals(pluginKey)));
    }

    public Option<PluginRequest> getRequest(String pluginKey, UserKey userKey)
    {
        // First match in stored order, or Option.none when the user has no request for the key.
        return Option.option(Iterables.tryFind(getRequests(pluginKey),
            request -> request.getUser().getUserKey().equals(userKey)).orNull());
    }

    public Map<String, Iterable<PluginRequest>> getRequestsByPlugin(Integer max, Integer start)
    {
        ImmutableListMultimap<String, PluginRequest> byPlugin = Multimaps.index(getRequests(), PluginRequest::getPluginKey);
        // Keys come in first-seen order and the sort is stable, so ties keep stored order.
        // Example: stored A, B, C, B, C, C gives counts C 3, B 2, A 1; start 1 and max 1 leave
        // only B. A negative start or max makes the stream throw IllegalArgumentException.
        List<String> pluginKeys = byPlugin.keySet().stream()
            .sorted(Comparator.comparingInt((String key) -> byPlugin.get(key).size()).reversed())
            .skip(start == null ? 0 : start)
            .limit(max == null ? Long.MAX_VALUE : max)
            .collect(Collectors.toList());
        return Maps.<String, Iterable<PluginRequest>>toMap(pluginKeys, byPlugin::get);
    }

    public void removeRequests(String pluginKey)
    {
        // When nothing matches, the list is still rewritten, unchanged.
        removeWhere(rep -> rep.getPluginKey().equals(pluginKey));
    }

    /**
     * Rewrites the stored list without the requests that match, under the cluster lock.
     */
    private void removeWhere(Predicate<PluginRequestRepresentation> removed)
    {
        // The list is read inside the lock, so two nodes removing at once cannot each write back a
        // list that still holds what the other removed. A parse failure throws before put and
        // leaves storage as it was.
        ClusterLock lock = lockServiceFactory.getClusterLockService().getLockForName(KEY);
        lock.lock();
        try
        {
            pluginSettingsFactory.createGlobalSettings().put(KEY,
                ImmutableList.copyOf(Iterables.filter(load(), json -> !removed.apply(read(json)))));
        }
        finally
        {
            lock.unlock();
        }
    }

    private UserKey userKey(PluginRequestRepresentation rep)
    {
        return new UserKey(rep.getUser().getUserKey());
    }

    private boolean isUserDeleted(PluginRequestRepresentation rep)
    {
        return userManager.getUserProfile(userKey(rep)) == null;
    }

    @SuppressWarnings("unchecked")
    private List<String> load()
    {
        Object stored = pluginSettingsFactory.createGlobalSettings().get(KEY);
        // Nothing stored reads as an empty list. The cast checks only that the value is a List; a
        // non-string element fails later, where it is used as a String.
        return stored == null ? ImmutableList.<String>of() : (List<String>) stored;
    }

    private PluginRequestRepresentation read(String json)
    {
        try
        {
            return mapper.readValue(json, PluginRequestRepresentation.class);
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
