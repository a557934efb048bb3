/*
 * Adapts MyViewModel.refresh into a no-argument function value for callers.
 */
package com.dormevan.app.dance.ui.my.screen

// 按默认参数刷新我的页数据。
internal class DefaultRefreshAction(private val viewModel: MyViewModel) : () -> Unit {
    override fun invoke() = viewModel.refresh()
}
