/*
 * Tests the IsAtLeastBuildNumber condition by pairing a mocked host build number with a mocked
 * "buildNumber" parameter. For each pair it builds and initialises a new condition, then compares
 * shouldDisplay with the expected result. The cases expect display only when the host build is
 * equal to or above the parameter, and no display when the parameter is not a number.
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
public class IsAtLeastBuildNumberTest
{
    private IsAtLeastBuildNumber isAtLeastBuildNumber;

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
    public void assertThatIsAtLeastReturnsCorrectlyForVariousBuildNumbers()
    {
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "124", false);
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "123", true);
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "122", true);
        // The comparison is numeric: 123 is below 1220, so the result is false, even though as
        // text "123" would sort after "1220".
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "1220", false);
        checkBuildNumber(ACTUAL_BUILD_NUMBER_123, "not a number", false);

        checkBuildNumber(2002000, "1003000", true);

    }


    private void checkBuildNumber(long actualBuildNumber, String specifiedBuildNumber, boolean expectedResult)
    {
        Mockito.when(appInfo.getBuildNumber()).thenReturn(actualBuildNumber);

        Mockito.when(paramMap.get(buildNumberKey)).thenReturn(specifiedBuildNumber);

        // A fresh condition for each case keeps the value that init read in an earlier case out of
        // this one.
        isAtLeastBuildNumber = new IsAtLeastBuildNumber(appInfo);
        isAtLeastBuildNumber.init(paramMap);

        MatcherAssert.assertThat("Failed for build number " + actualBuildNumber, expectedResult,
                Matchers.is(Matchers.equalTo(isAtLeastBuildNumber.shouldDisplay(null))));
    }


}
