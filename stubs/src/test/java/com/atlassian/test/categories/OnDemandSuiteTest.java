// Stand-in for the host's test category marker, written for this project from its callers: not the host's library.
package com.atlassian.test.categories;

/**
 * Marks tests that belong to the on-demand suite.
 */
public interface OnDemandSuiteTest
{
}
