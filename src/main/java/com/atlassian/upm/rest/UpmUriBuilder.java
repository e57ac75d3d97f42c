package com.atlassian.upm.rest;

/**
 * Builds the plug-in's REST URIs. The stores that take it hand it on unused.
 */
public class UpmUriBuilder
{
}
