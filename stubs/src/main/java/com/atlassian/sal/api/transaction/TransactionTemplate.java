// Stand-in for the host's SAL transaction API, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.transaction;

public interface TransactionTemplate
{
    <T> T execute(TransactionCallback<T> action);
}
