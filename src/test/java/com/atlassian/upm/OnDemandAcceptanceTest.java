/*
 * Defines one test, tagged with the OnDemandSuiteTest category, whose assertion cannot fail.
 */
package com.atlassian.upm;

import com.atlassian.test.categories.OnDemandSuiteTest;

import org.junit.Test;
import org.junit.experimental.categories.Category;

import static org.junit.Assert.assertTrue;

@Category (OnDemandSuiteTest.class)
public class OnDemandAcceptanceTest
{
    @Test
    public void testTrue()
    {
        assertTrue(true);
    }
}
