/*
 * A reusable click handler that holds one PlayerViewModel; each call makes two calls in a fixed
 * order, panel first.
 */
package com.dormevan.app.dance.ui.player.screen

internal class OpenSettingsAction(
    private val viewModel: PlayerViewModel,
) : () -> Unit {
    // 打开设置面板并重置自动隐藏。
    override fun invoke() {
        viewModel.toggleSettingsPanel(true)
        viewModel.resetAutoHide()
    }
}
