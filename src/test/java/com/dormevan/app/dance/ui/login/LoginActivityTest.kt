/*
 * Starts LoginActivity while login is off and checks that it finishes during setup and leaves the
 * content frame empty.
 */
package com.dormevan.app.dance.ui.login

import android.view.ViewGroup
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @Test fun loginPageClosesAtOnceWhileLoginIsOff() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
        // Nothing was shown: the page returned before setting any content.
        assertNull(activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0))
    }
}
