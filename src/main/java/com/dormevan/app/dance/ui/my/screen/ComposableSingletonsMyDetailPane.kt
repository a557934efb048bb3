/*
 * Stored composable item lambdas, each run in a LazyItemScope: three emit a MessageGroupLabel
 * group header and one emits a message text row.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

object ComposableSingletonsMyDetailPane {
    /**
     * Kept as a stored value, so each use gets the same lambda instance.
     */
    internal val lambda1: @Composable LazyItemScope.() -> Unit = {
        MessageGroupLabel("\u7ed9\u6211\u7684\u6d88\u606f")
    }

    internal val lambda2: @Composable LazyItemScope.() -> Unit = {
        MessageGroupLabel("\u4e3e\u62a5\u5904\u7406\u7ed3\u679c")
    }

    /**
     * Full width with centered alignment keeps the text centered in the list, 20dp vertical
     * padding spaces it from neighbouring items, and the my_receipt_error tag lets UI tests find
     * it.
     */
    internal val lambda3: @Composable LazyItemScope.() -> Unit = {
        Text(text = "\u8fd8\u6709\u4e00\u90e8\u5206\u6d88\u606f\u6ca1\u80fd\u52a0\u8f7d\u51fa\u6765\uff0c\u4e0b\u62c9\u5237\u65b0\u8bd5\u8bd5", modifier = Modifier.fillMaxWidth().padding(vertical = 20.dp).testTag("my_receipt_error"), color = DanceTheme.colors.textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyLarge)
    }

    internal val lambda4: @Composable LazyItemScope.() -> Unit = {
        MessageGroupLabel("\u7cfb\u7edf\u516c\u544a")
    }
}
