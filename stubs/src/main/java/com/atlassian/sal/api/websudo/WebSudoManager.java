// Stand-in for the host's SAL web sudo API, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.websudo;

/**
 * The host's check that an administrator has confirmed their password lately. The pages only hold it.
 */
public interface WebSudoManager
{
}
