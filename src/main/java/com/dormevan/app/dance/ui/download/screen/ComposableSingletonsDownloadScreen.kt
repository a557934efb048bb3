/*
 * Composable lambdas that are created once and reused wherever the download screen needs them: two
 * Text slots in RowScope, two plain Text slots, and a LazyItemScope footer.
 */
package com.dormevan.app.dance.ui.download.screen

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.dormevan.app.dance.ui.compose.component.ListEndFooter

object ComposableSingletonsDownloadScreen {

    /**
     * Because these live in an object, each lambda is built on first access and the same instance
     * is passed on every recomposition.
     */
    internal val lambda1: @Composable RowScope.() -> Unit = {
        Text("\u5220\u9664")
    }

    internal val lambda2: @Composable RowScope.() -> Unit = {
        Text("\u53d6\u6d88")
    }

    internal val lambda3: @Composable () -> Unit = {
        Text("\u5220\u9664\u4e0b\u8f7d")
    }

    internal val lambda4: @Composable () -> Unit = {
        Text("\u786e\u8ba4\u5220\u9664\u8be5\u89c6\u9891\u7684\u4e0b\u8f7d\u8bb0\u5f55\uff1f")
    }

    internal val lambda5: @Composable LazyItemScope.() -> Unit = {
        ListEndFooter(false)
    }
}
