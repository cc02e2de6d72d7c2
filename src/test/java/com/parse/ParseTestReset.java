package com.parse;

/**
 * Robolectric runs Application.onCreate before every test but keeps static state, and Parse
 * refuses a second initialize: tests clear its set-up after each test.
 */
public final class ParseTestReset {
    public static void reset() {
        ParseCorePlugins.getInstance().reset();
        ParsePlugins.reset();
    }
}
