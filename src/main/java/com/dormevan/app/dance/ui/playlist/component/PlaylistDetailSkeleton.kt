package com.dormevan.app.dance.ui.playlist.component

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

// Empty slot contents used when nothing is supplied.
internal val emptyColumnContent: @Composable ColumnScope.() -> Unit = {}

/**
 * Row-scoped counterpart of emptyColumnContent; invoking it emits no layout nodes.
 */
internal val emptyRowContent: @Composable RowScope.() -> Unit = {}
