/*
 * Tests the IsPriorToBuildNumber condition by stubbing the host build number and the "buildNumber"
 * parameter, then building and initialising a new condition for each case and checking
 * shouldDisplay. Display is expected only when the host build is strictly below the parameter, so
 * an equal build gives false.
 */
package com.atlassian.upm.conditions;

import com.atlassian.upm.UpmHostApplicationInformation;

import java.util.Map;

import org.hamcrest.MatcherAssert;
import org.hamcrest.Matchers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.Mock;
import org.mockito.Mockito;
import org.mockito.runners.MockitoJUnitRunner;

@RunWith (MockitoJUnitRunner.class)
public class IsPriorToBuildNumberTest
{
    private IsPriorToBuildNumber isPriorToBuildNumber;

    private static final int ACTUAL_BUILD_NUMBER_123 = 123;

    private final String buildNumberKey = "buildNumber";

    @Mock
    UpmHostApplicationInformation appInfo;

    @Mock
    Map<String, String> paramMap;

    /**
     * Check a series of builds for expected return values from the shouldDisplay method.
     * Parameter 1 = actual build
     * Parameter 2 = specified build number
     * Parameter 3 = expected true or false
     */
    @Test
    public void assertThatIsPriorReturnsCorrectlyForVariousBuildNumbers()
    {
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "124", true);
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "123", false);
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "122", false);
        // Numerically 123 is below 1220, so the result is true; a text comparison would put "123"
        // after "1220".
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "1220", true);
        // A non-numeric parameter gives false here, as it does in the at-least test, so this
        // condition is not simply the negation of that one.
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "not a number", false);
    }


    private void checkBuildNumber(long actualBuildNumber, String specifiedBuildNumber, boolean expectedResult)
    {
        // Stubbing both mocks again on each call replaces the previous case's values before the
        // new condition reads them.
        Mockito.when(appInfo.getBuildNumber()).thenReturn(actualBuildNumber);

        Mockito.when(paramMap.get(buildNumberKey)).thenReturn(specifiedBuildNumber);

        isPriorToBuildNumber = new IsPriorToBuildNumber(appInfo);
        isPriorToBuildNumber.init(paramMap);

        MatcherAssert.assertThat("Failed for build number " + actualBuildNumber, expectedResult,
                Matchers.is(Matchers.equalTo(isPriorToBuildNumber.shouldDisplay(null))));
    }


}
