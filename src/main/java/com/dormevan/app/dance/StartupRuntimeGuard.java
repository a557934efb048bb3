/*
 * Detects a local unit-test runtime, either by a system property set to true or by the Robolectric
 * runtime class being loadable, and then reports that remote startup work should be skipped.
 */
package com.dormevan.app.dance;

public final class StartupRuntimeGuard {

    private static final String LOCAL_UNIT_TEST_PROPERTY = "squareDance.localUnitTest";
    private static final String ROBOLECTRIC_RUNTIME = "org.robolectric.RuntimeEnvironment";

    private StartupRuntimeGuard() {}

    private static boolean isClassPresent(String className) {
        try {
            // Passing false loads the class without running its static initialisers; a linkage
            // error also counts as absent.
            Class.forName(className, false, StartupRuntimeGuard.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError ignored) {
            return false;
        }
    }

    public static boolean isLocalUnitTestRuntime() {
        return Boolean.getBoolean(LOCAL_UNIT_TEST_PROPERTY) || isClassPresent(ROBOLECTRIC_RUNTIME);
    }

    public static boolean shouldRunRemoteStartupWork() {
        return !isLocalUnitTestRuntime();
    }
}
