/*
 * Four stored text-only composable lambdas; the first two take a RowScope receiver, so they fit
 * content slots that provide a row, while the last two take no receiver.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.material3.Text
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

object ComposableSingletonsMyScreen {
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text("\u786e\u5b9a")
    }

    internal val lambda2: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val lambda3: @Composable () -> Unit = {
        Text("\u786e\u8ba4\u9000\u51fa")
    }

    internal val lambda4: @Composable () -> Unit = {
        Text("确定要退出登录吗？")
    }
}
