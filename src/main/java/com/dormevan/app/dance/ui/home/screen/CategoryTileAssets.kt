package com.dormevan.app.dance.ui.home.screen

import com.dormevan.app.dance.R

/**
 * 从打包资源（[R.drawable]）中按分类名解析磁贴图像。
 * 名称无已知封面时返回 null。
 */
fun categoryTileImage(category: CategoryEntryItem): Any? = when (category.name) {
    "32步" -> R.drawable.tile_32bu
    "DJ" -> R.drawable.tile_dj
    "步子舞" -> R.drawable.tile_buzuwu
    "古典舞" -> R.drawable.tile_gudianwu
    "广场舞" -> R.drawable.tile_guangchangwu
    "形体舞" -> R.drawable.tile_xingtiwu
    "健身操" -> R.drawable.tile_jianshencao
    "养生操" -> R.drawable.tile_yangshengcao
    else -> null
}
