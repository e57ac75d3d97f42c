// Test stand-in for hamcrest's MatcherAssert, written for this project: it shadows the class of the
// hamcrest 1.3 jar on the test class path. Its two-argument assertThat takes Matcher<T>, as
// hamcrest 1.1 did, because a first-commit test asserts on a raw Iterable with
// not(hasItem(..)), which no later hamcrest's Matcher<? super T> lets compile.
package org.hamcrest;

public class MatcherAssert
{
    /**
     * Hamcrest 1.3 also has assertThat(String, boolean), which this stub does not.
     */
    public static <T> void assertThat(T actual, Matcher<T> matcher)
    {
        assertThat("", actual, matcher);
    }

    public static <T> void assertThat(String reason, T actual, Matcher<? super T> matcher)
    {
        if (!matcher.matches(actual))
        {
            Description description = new StringDescription().appendText(reason)
                .appendText("\nExpected: ").appendDescriptionOf(matcher).appendText("\n     but: ");
            matcher.describeMismatch(actual, description);
            throw new AssertionError(description.toString());
        }
    }
}
