package com.dormevan.app.dance.ui.my.screen

import t1.s1_2

/**
 * 在给定视图中设置「我的」页内容。
 */
fun setupMyContent(view: s1_2) {
    // The content is AppOfficialWeb alone. Nothing from the caller is passed into it.
    view.setContent { AppOfficialWeb() }
}
