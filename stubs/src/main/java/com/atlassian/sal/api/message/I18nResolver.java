// Stand-in for the host's SAL i18n API, written for this project from its callers: not the host's library.
package com.atlassian.sal.api.message;

/**
 * The host's translations. The install service takes it unused.
 */
public interface I18nResolver
{
}
