// Stand-in host: cluster locks for a single node, one lock per name. Part of the host that runs
// the plug-in here, not of the plug-in.
package standin;

import com.atlassian.beehive.compat.ClusterLock;
import com.atlassian.beehive.compat.ClusterLockService;
import com.atlassian.beehive.compat.ClusterLockServiceFactory;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Locks hold only within this process, not across cluster nodes.
 */
public class InMemoryClusterLocks implements ClusterLockServiceFactory, ClusterLockService
{
    private final ConcurrentMap<String, ClusterLock> locks = new ConcurrentHashMap<String, ClusterLock>();

    public ClusterLockService getClusterLockService()
    {
        return this;
    }

    public ClusterLock getLockForName(String lockName)
    {
        return locks.computeIfAbsent(lockName, name -> new ClusterLock()
        {
            private final ReentrantLock lock = new ReentrantLock();

            public void lock()
            {
                lock.lock();
            }

            public void unlock()
            {
                lock.unlock();
            }
        });
    }
}
