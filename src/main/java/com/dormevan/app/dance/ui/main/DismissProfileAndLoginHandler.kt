/*
 * Closes the profile sheet, then opens the login screen only if the context is an Activity;
 * otherwise only the sheet closes.
 */
package com.dormevan.app.dance.ui.main

import android.app.Activity
import android.content.Context
import com.dormevan.app.dance.ui.login.LoginActivity

internal class DismissProfileAndLoginHandler(
    private val viewModel: MainViewModel,
    private val context: Context,
) : () -> Unit {
    override operator fun invoke() {
        viewModel.dismissProfileSheet()
        (context as? Activity)?.let { LoginActivity.start(it) }
    }
}
