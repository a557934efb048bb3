/*
 * Forwards a login activity result to VipGuideViewModel as a boolean. It is true only for
 * RESULT_OK, so a cancellation or any other code counts as false.
 */
package com.dormevan.app.dance.ui.main

import android.app.Activity
import androidx.activity.result.ActivityResult
import com.dormevan.app.dance.ui.vip.screen.VipGuideViewModel

private class MemberLoginResultHandler(
    private val vipGuideViewModel: VipGuideViewModel,
) : (ActivityResult) -> Unit {
    override fun invoke(result: ActivityResult) {
        vipGuideViewModel.onLoginResult(result.resultCode == Activity.RESULT_OK)
    }
}
