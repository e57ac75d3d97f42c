// Stand-in host: transactions for stores held in memory, which need no rollback; the callbacks run
// one at a time. Part of the host that runs the plug-in here, not of the plug-in.
package standin;

import com.atlassian.sal.api.transaction.TransactionCallback;
import com.atlassian.sal.api.transaction.TransactionTemplate;

public class StandInTransactionTemplate implements TransactionTemplate
{
    /**
     * A callback that throws keeps whatever it wrote, where a host transaction rolls it back.
     */
    public synchronized <T> T execute(TransactionCallback<T> action)
    {
        return action.doInTransaction();
    }
}
