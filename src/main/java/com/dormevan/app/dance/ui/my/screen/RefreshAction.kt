/*
 * A callback that refreshes the view model and passes it a block that shows a short toast; the
 * view model decides when that block runs.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context
import android.widget.Toast

internal class RefreshAction(private val viewModel: MyViewModel, private val context: Context) : () -> Unit {
    override fun invoke() = viewModel.refresh { Toast.makeText(context, "已是最新内容", Toast.LENGTH_SHORT).show() }
}
