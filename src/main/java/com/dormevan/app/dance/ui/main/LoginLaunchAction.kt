/*
 * Launches the login activity through an activity-result launcher. The intent is built from the
 * main context and the pending login reason from VipGuideViewModel.
 */
package com.dormevan.app.dance.ui.main

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import com.dormevan.app.dance.ui.login.LoginActivity
import com.dormevan.app.dance.ui.vip.screen.VipGuideViewModel

private class LoginLaunchAction(
    private val memberLoginLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
    private val mainContext: Context,
    private val vipGuideViewModel: VipGuideViewModel,
) : () -> Unit {
    override fun invoke() {
        // The reason is read on every invocation rather than at construction, so it reflects the
        // view model's state when login is triggered.
        memberLoginLauncher.launch(
            LoginActivity.intent(mainContext, vipGuideViewModel.pendingLoginReason()),
        )
    }
}
