package com.atlassian.upm.core.log;

/**
 * The plug-in's audit log. The services that take it hand it on unused.
 */
public interface AuditLogService
{
}
