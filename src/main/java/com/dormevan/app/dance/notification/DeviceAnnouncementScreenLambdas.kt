/*
 * Top-level composable lambdas that draw the fixed labels for the report-result and
 * system-announcement groups. Their LazyItemScope receiver lets them be passed directly as
 * lazy-list item content.
 */
package com.dormevan.app.dance.notification

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

internal val reportResultsGroupLabel: @Composable LazyItemScope.() -> Unit = { MessageGroupLabel(text = "举报处理结果") }

internal val systemAnnouncementsGroupLabel: @Composable LazyItemScope.() -> Unit = { MessageGroupLabel(text = "系统公告") }
