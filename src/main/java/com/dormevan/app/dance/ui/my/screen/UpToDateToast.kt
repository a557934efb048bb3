/*
 * Each call builds and shows a new short-duration toast from the stored context.
 */
package com.dormevan.app.dance.ui.my.screen

import android.content.Context
import android.widget.Toast

// 内容已是最新时给出短 Toast 提示。
internal class UpToDateToast(private val context: Context) : () -> Unit {
    override fun invoke() {
        Toast.makeText(context, "已是最新内容", Toast.LENGTH_SHORT).show()
    }
}
