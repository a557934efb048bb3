/*
 * Exposes the shared DefaultPolicy instance as a constant, assigned once at class load.
 */
package util;

public abstract class Defaults {
    public static final DefaultPolicy DEFAULT;

    static {
        DefaultPolicy policy = DefaultPolicy.INSTANCE;
        DEFAULT = policy;
    }
}
