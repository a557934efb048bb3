/*
 * Cache policy backed by static DiskCache state. isEnabled throttles a directory entry count while
 * holding DiskCache.lock, and shouldCache refuses small pixel sizes. INSTANCE is the shared
 * object.
 */
package util;

import android.os.SystemClock;

import coil.util.Logger;

import coil.size.Size;
import coil.size.Dimension;

public final class LowDiskPolicy implements CachePolicy {
    public static Logger diskCacheInfo;

    /** Re-counts the directory entries after 30 calls or 30 seconds and reports whether fewer than 800 exist. */
    @Override
    public boolean isEnabled() {
        boolean enabled;
        synchronized (DiskCache.lock) {
            // Every call increments checks, so a rescan happens on the 31st call since the last
            // reset, or once 30 seconds of uptime pass, whichever comes first. In between, the
            // stored result is returned.
            if (DiskCache.checks++ >= 30 || SystemClock.uptimeMillis() > DiskCache.lastCheckMillis + 30000) {
                DiskCache.checks = 0;
                DiskCache.lastCheckMillis = SystemClock.uptimeMillis();
                String[] names = DiskCache.directory.list();
                // A null listing, such as from an unreadable directory, counts as zero entries and
                // so enables caching.
                DiskCache.belowLimit = (names == null ? new String[0] : names).length < 800;
            }
            enabled = DiskCache.belowLimit;
        }
        return enabled;
    }

    @Override
    public boolean shouldCache(Size request) {
        // Non-pixel dimensions pass, but pixel dimensions must exceed 100 on both axes. For
        // example, 200x100 is refused because the height is not above 100.
        return !(request.getWidth() instanceof Dimension.Pixels) || ((Dimension.Pixels) request.getWidth()).px > 100 ? !(request.getHeight() instanceof Dimension.Pixels) || ((Dimension.Pixels) request.getHeight()).px > 100 : false;
    }

    public static final LowDiskPolicy INSTANCE;

    static {
        LowDiskPolicy policy = new LowDiskPolicy();
        INSTANCE = policy;
    }
}
