package com.dormevan.app.dance.ui.course.screen

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header shown above the course catalog list
internal val courseCatalogHeader: @Composable LazyItemScope.() -> Unit = {
    Text(
        "课程目录",
        Modifier.padding(start = 20.dp, top = 20.dp, bottom = 8.dp),
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold
    )
}

// Placeholder shown when the course has no scheduled lessons
internal val emptyScheduleMessage: @Composable LazyItemScope.() -> Unit = {
    Text(
        "这门课还没有排课",
        Modifier.padding(20.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 22.sp
    )
}
