/*
 * Runnable that calls PlaylistSyncManager.runFlush with its stored context when kind is
 * FLUSH_ONLY, and runPullAndFlush for PULL_AND_FLUSH or any other kind value, so unknown kinds
 * fall back to pull-and-flush.
 */
package com.dormevan.app.dance.sync;

import android.content.Context;

public final class PlaylistSyncTask implements Runnable {

    static final int FLUSH_ONLY = 0;

    static final int PULL_AND_FLUSH = 1;

    public final int kind;

    public final Context appContext;

    public PlaylistSyncTask(Context appContext, int kind) {
        this.appContext = appContext;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case FLUSH_ONLY:
                PlaylistSyncManager.runFlush(appContext);
                break;
            case PULL_AND_FLUSH:
            default:
                PlaylistSyncManager.runPullAndFlush(appContext);
                break;
        }
    }
}
