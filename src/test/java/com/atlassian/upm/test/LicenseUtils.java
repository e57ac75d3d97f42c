/*
 * Test helpers that compare license strings after removing newline characters, so a wrapped
 * license matches its unwrapped form.
 */
package com.atlassian.upm.test;

import com.atlassian.test.NamedFunction;
import com.google.common.base.Function;

import org.hamcrest.Matcher;

import static com.atlassian.test.NamedFunction.namedFunction;

public class LicenseUtils
{
    public static NamedFunction<String, String> stripNewlines = namedFunction("stripNewlines",
            new Function<String, String>()
            {
                public String apply(String lic)
                {
                    // Only \n is removed; a carriage return stays, so CRLF text still differs from
                    // unwrapped text.
                    return lic.replace("\n", "");
                }
            });

    public static Matcher<? super String> equalsLicense(String lic)
    {
        return stripNewlines.is(stripNewlines.apply(lic));
    }

    public static boolean equalsLicense(String lic1, String lic2)
    {
        return equalsLicense(lic1).matches(lic2);
    }
}
