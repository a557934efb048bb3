/*
 * Wraps ten static Analytics entry points in one Runnable: taskId, fixed at construction, selects
 * which method run calls, and each case returns right after its single call.
 */
package com.dormevan.app.dance.analytics;

public final class AnalyticsTask implements Runnable {
    public final int taskId;

    public AnalyticsTask(int taskId) {
        this.taskId = taskId;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0:
                Analytics.runTrackInternalFlush();
                return;
            case 1:
                Analytics.runMaybeEvictAndPersist();
                return;
            case 2:
                Analytics.runPersistSeenEventIdsNow();
                return;
            case 3:
                Analytics.runFlushNow();
                return;
            case 4:
                Analytics.runFlushIfDueTask();
                return;
            case 5:
                Analytics.runDrainBacklog();
                return;
            case 6:
                Analytics.runFlushIfDue();
                return;
            case 7:
                Analytics.runSessionHeartbeat();
                return;
            case 8:
                Analytics.runPersistSeenEventIdsOnInit();
                return;
            // Id 9 and any value outside 0 to 8 run the scheduled backlog drain, so an unknown id
            // still runs something instead of throwing.
            case 9:
            default:
                Analytics.runDrainBacklogScheduled();
                return;
        }
    }
}
