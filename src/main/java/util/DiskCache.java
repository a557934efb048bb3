package util;

import java.io.File;

/**
 * Shared state of the open file descriptor count that {@link LowDiskPolicy} keeps: the process's
 * descriptor directory, the calls since the last count, its time and its result. The first call
 * counts at once.
 */
public final class DiskCache {
    public static final Object lock = new Object();
    public static final File directory = new File("/proc/self/fd");
    public static int checks = 30;
    public static long lastCheckMillis;
    public static boolean belowLimit = true;
}
