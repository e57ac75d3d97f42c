// Test stand-in for the maker's test helpers, written for this project from its callers.
package com.atlassian.test;

import com.atlassian.sal.api.transaction.TransactionTemplate;

import standin.StandInTransactionTemplate;

public final class TransactionTemplates
{
    private TransactionTemplates()
    {
    }

    /**
     * A template that runs each callback at once.
     */
    public static TransactionTemplate simpleTransaction()
    {
        return new StandInTransactionTemplate();
    }
}
