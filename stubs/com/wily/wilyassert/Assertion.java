// Stand-in for the agent host (stubs/): the agent's assertion failure report.
package com.wily.wilyassert;

public final class Assertion {

    public static void wilyFail(String message) {
        throw new AssertionError(message);
    }
}
