/*
 * Runnable that passes its CloudSyncManager to CloudSyncManager.runAppStartSync when kind is
 * APP_START_SYNC, and to runLoginSync for LOGIN_SYNC or any other kind value, so unknown kinds
 * fall back to the login sync.
 */
package com.dormevan.app.dance.sync;

public final class CloudSyncTask implements Runnable {

    static final int APP_START_SYNC = 0;

    static final int LOGIN_SYNC     = 1;

    public final int kind;

    public final CloudSyncManager mgr;

    public CloudSyncTask(CloudSyncManager mgr, int kind) {
        this.mgr = mgr;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case APP_START_SYNC:
                CloudSyncManager.runAppStartSync(mgr);
                break;
            case LOGIN_SYNC:
            default:
                CloudSyncManager.runLoginSync(mgr);
                break;
        }
    }
}
