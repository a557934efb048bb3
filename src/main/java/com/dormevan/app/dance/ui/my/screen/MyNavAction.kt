/*
 * Closed set of My-page navigation requests; two carry the target MySection, while the settings
 * sheet carries none.
 */
package com.dormevan.app.dance.ui.my.screen

/**
 * 「我的」页导航动作：全屏打开区块、切换区块、打开设置面板。
 */
sealed interface MyNavAction {
    data class OpenFullScreen(val section: MySection) : MyNavAction
    data class SelectSection(val section: MySection) : MyNavAction
    data object OpenSettingsSheet : MyNavAction
}
