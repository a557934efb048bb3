/*
 * A callback that opens the chosen section through the held context's openSection.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context

internal class OpenSectionAction(private val context: Context) : (MySection) -> Unit {
    override fun invoke(section: MySection) { context.openSection(section) }
}
