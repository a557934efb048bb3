package com.dormevan.app.dance.ui.player.screen

/** 设置面板一行：label + 若干选项，selectedIndex 为当前选中项。
 *  [vipOptions]：需 VIP 才可用的选项索引集合。 */
data class SettingRow(
    val label: String,
    val options: List<String>,
    val selectedIndex: Int,
    val vipOptions: Set<Int> = emptySet(),
    val onPick: (Int) -> Unit,
)
