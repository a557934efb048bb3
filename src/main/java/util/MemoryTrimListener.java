/*
 * Connects an ImageLoader, held only weakly, to system memory callbacks. Trim and low-memory
 * events are passed to the loader's weak and strong memory caches. Each callback first checks that
 * the loader is still reachable; once it is gone, the listener releases itself. Releasing
 * unregisters it from any stored context, shuts down the memory tracker and clears the reference.
 * All methods synchronize on the instance, so callbacks and release never interleave.
 */
package util;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import loader.ImageLoader;

import preconditions.Checks;

import tracking.NoOpMemoryTracker;

import memory.MemoryCaches;

import base.LazyValue;
import kotlin.Unit;

import observe.MemoryObserver;
import observe.MemoryTracker;

public final class MemoryTrimListener implements ComponentCallbacks2, MemoryObserver {
    public final WeakReference<ImageLoader> activityRef;
    public Context context;
    public MemoryTracker memoryTracker;
    public boolean released;
    public boolean cacheEnabled;

    public MemoryTrimListener(ImageLoader loader) {
        this.activityRef = new WeakReference<>(loader);
        // cacheEnabled starts out true and is replaced by the tracker's isActive result when
        // initialize creates a tracker.
        this.cacheEnabled = true;
    }

    public final synchronized void initialize() {
        ImageLoader baseView = this.activityRef.get();

        Unit unitValue = null;
        if (baseView != null) {
            MemoryTracker memoryhelper = this.memoryTracker;

            MemoryTracker memoryTracker;
            // The tracker is created only once. Later calls keep the existing tracker and leave
            // cacheEnabled as it is.
            if (memoryhelper == null) {
                // If tracking is disabled in the loader options, a no-op tracker stands in for one
                // registered with this observer.
                if (baseView.options.trackingEnabled) {
                    memoryTracker = Checks.newMemoryTracker(baseView.context, this);
                } else {
                    memoryTracker = new NoOpMemoryTracker();
                }

                this.memoryTracker = memoryTracker;
                this.cacheEnabled = memoryTracker.isActive();
            }

            unitValue = Unit.INSTANCE;
        }

        // unitValue stays null only when the loader has been collected, and that case triggers
        // release.
        if (unitValue == null) {
            this.release();
        }
    }

    public final synchronized void release() {
        // The released flag makes repeated calls no-ops, so the context is unregistered and the
        // tracker shut down at most once.
        if (this.released) {
            return;
        }

        this.released = true;

        Context context = this.context;

        if (context != null) {
            context.unregisterComponentCallbacks(this);
        }

        MemoryTracker memoryTracker = this.memoryTracker;

        if (memoryTracker != null) {
            memoryTracker.shutdown();
        }

        this.activityRef.clear();
    }

    @Override
    public final synchronized void onConfigurationChanged(Configuration newConfig) {
        ImageLoader baseView = this.activityRef.get();

        Unit unitValue = null;
        if (baseView != null) {
            unitValue = Unit.INSTANCE;
        }

        if (unitValue == null) {
            this.release();
        }
    }

    @Override
    public final synchronized void onLowMemory() {
        // Low memory is treated as trim level 80, the ComponentCallbacks2 TRIM_MEMORY_COMPLETE
        // level.
        this.onTrimMemory(80);
    }

    @Override
    public final synchronized void onTrimMemory(int level) {
        ImageLoader baseView = this.activityRef.get();

        Unit unitValue = null;
        if (baseView != null) {
            LazyValue lazy = baseView.caches;

            // The caches are reached through the lazy holder. A null holder or null value skips
            // trimming but does not release the listener.
            if (lazy != null) {
                MemoryCaches memoryCaches = (MemoryCaches) lazy.getValue();
                if (memoryCaches != null) {
                    memoryCaches.weakCache.trimMemory(level);
                    memoryCaches.strongCache.trimMemory(level);
                }
            }

            unitValue = Unit.INSTANCE;
        }

        if (unitValue == null) {
            this.release();
        }
    }
}
