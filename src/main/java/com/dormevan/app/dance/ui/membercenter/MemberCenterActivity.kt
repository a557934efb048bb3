/*
 * Sends every entry point to the member center opened through VipGuideActivity, so this activity
 * has no screen of its own.
 */
package com.dormevan.app.dance.ui.membercenter

import android.app.Activity
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.dormevan.app.dance.ui.vip.VipGuideActivity

class MemberCenterActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Hands off to the member center and then finishes at once, so this activity does not stay
        // on the back stack.
        VipGuideActivity.startMemberCenter(this)
        finish()
    }

    companion object {
        @JvmStatic
        fun start(from: Activity) {
            VipGuideActivity.startMemberCenter(from)
        }

        /**
         * Does exactly what start does and adds no bring-to-front handling of its own.
         */
        @JvmStatic
        fun startOrBringToFront(from: Activity) {
            VipGuideActivity.startMemberCenter(from)
        }
    }
}
