/*
 * Shows a centered line in a lazy grid item that states how many receipt rows are hidden. The
 * number is receiptTotal minus receiptShown, placed between two fixed escaped literals.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.ui.platform.testTag

internal class MyDetailPaneKt_MyDetailPane_9_3_14(
	/**
	 * Captured values
	 */
	private val receiptTotal: Int,
	private val receiptShown: Int,
) {
	@Composable
	public operator fun invoke(item: LazyGridItemScope) {
		// The difference is not clamped. A total of 12 with 5 shown puts 7 in the text, and a
		// total of 3 with 5 shown would print -2. The test tag lets UI tests find this row.
		Text(
			text = "\u53E6\u6709 " + (receiptTotal - receiptShown) + " \u6761\u66F4\u65E9\u7684\u5904\u7406\u7ED3\u679C\uFF0C\u70B9\u53F3\u4E0A\u89D2\u300C\u5168\u90E8\u300D\u67E5\u770B",
			color = DanceTheme.colors.textSecondary,
			modifier = Modifier
				.fillMaxWidth()
				.padding(
					vertical = 20.dp,
					horizontal = 0.dp,
				)
				.testTag("my_receipt_truncated"),
			style = MaterialTheme.typography.bodyLarge,
			textAlign = TextAlign.Center,
		)
	}
}
