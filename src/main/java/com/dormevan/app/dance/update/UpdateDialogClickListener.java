/*
 * A single dialog click listener that serves three update-dialog buttons. The mode chooses the
 * handler. The target holds the UpdateInfo for modes 0 and 1, or the install coordinator for mode
 * 2.
 */
package com.dormevan.app.dance.update;

import android.app.Activity;
import android.content.DialogInterface;

public final class UpdateDialogClickListener implements DialogInterface.OnClickListener {
    public final Object target;
    public final int mode;
    public final Activity activity;

    public UpdateDialogClickListener(Activity activity, UpdateInfo updateInfo, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = updateInfo;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        int mode = this.mode;
        Activity activity = this.activity;
        Object target = this.target;
        // Mode 0 goes to the forced-update confirm and mode 1 to the prompt confirm. Any other
        // mode casts the target to the coordinator, which the two-argument constructor supplies
        // together with mode 2.
        switch (mode) {
            case 0:
                UpdateDialogPresenter.forceDialogConfirm(activity, (UpdateInfo) target, dialogInterface, i);
                return;
            case 1:
                UpdateDialogPresenter.promptDialogConfirm(activity, (UpdateInfo) target, dialogInterface, i);
                return;
            default:
                UpdateInstallCoordinator.onUnknownSourceSettingsClicked((UpdateInstallCoordinator) target, activity, dialogInterface, i);
        }
    }

    public UpdateDialogClickListener(UpdateInstallCoordinator updateInstallCoordinator, Activity activity) {
        this.mode = 2;
        this.target = updateInstallCoordinator;
        this.activity = activity;
    }
}
