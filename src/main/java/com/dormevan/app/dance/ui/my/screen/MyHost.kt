package com.dormevan.app.dance.ui.my.screen

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

/**
 * 在给定视图中设置「我的」页内容。
 */
fun setupMyContent(view: ComposeView) {
    // The content is AppOfficialWeb alone. Nothing from the caller is passed into it.
    view.setContent { AppOfficialWeb() }
}

/** The My page of this flavour: [MyScreen] filling the view under [DanceTheme]. */
@Composable
fun AppOfficialWeb() = ComposableSingletonsMyHost.lambda2()
