package com.atlassian.upm.rest.representations;

/**
 * Builds the links of the plug-in's REST representations. The stores that take it hand it on
 * unused.
 */
public class UpmLinkBuilder
{
}
