/*
 * Forwards each update-check result, including null, to App.onUpdateCheckResult.
 */
package com.dormevan.app.dance;

import com.dormevan.app.dance.update.UpdateChecker;
import com.dormevan.app.dance.update.UpdateInfo;

public final class UpdateResultCallback implements UpdateChecker.Callback {
    @Override
    public final void onResult(UpdateInfo updateInfo) {
        App.onUpdateCheckResult(updateInfo);
    }
}
