/*
 * ThreadFactory whose factoryId, fixed at construction, picks the static builder that creates each
 * thread: 0 and 1 go to Analytics, 2 to 4 to CloudSyncManager.newSyncThread, 5 and 6 to
 * OutboxSyncManager.newDaemonThread, and 7 or any other id to PlaylistSyncManager.createThread.
 * The runnable is passed through unchanged and the builder's thread is returned as is.
 */
package com.dormevan.app.dance.analytics;

import com.dormevan.app.dance.sync.CloudSyncManager;
import com.dormevan.app.dance.sync.OutboxSyncManager;
import com.dormevan.app.dance.sync.PlaylistSyncManager;

import java.util.concurrent.ThreadFactory;

public final class AnalyticsThreadFactory implements ThreadFactory {
    public final int factoryId;

    public AnalyticsThreadFactory(int factoryId) {
        this.factoryId = factoryId;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (factoryId) {
            case 0:
                return Analytics.newIoThread(runnable);
            case 1:
                return Analytics.newSchedulerThread(runnable);
            case 2:
                return CloudSyncManager.newSyncThread(runnable);
            case 3:
                return CloudSyncManager.newSyncThread(runnable);
            case 4:
                return CloudSyncManager.newSyncThread(runnable);
            case 5:
                return OutboxSyncManager.newDaemonThread(runnable);
            case 6:
                return OutboxSyncManager.newDaemonThread(runnable);
            case 7:
            default:
                return PlaylistSyncManager.createThread(runnable);
        }
    }
}
