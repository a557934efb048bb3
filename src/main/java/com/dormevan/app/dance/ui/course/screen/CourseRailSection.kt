/*
 * Shows a titled, horizontally scrolling row of course cards. CourseRailSection draws nothing for
 * an empty list, shows the heading and subheading only when they are not blank, and builds one
 * CourseCard per course in a LazyRow. Each card shows a cover, title, lesson count and optional
 * creator name. It gives screen readers one combined description and reports a click upward only
 * when the course has an id.
 */
package com.dormevan.app.dance.ui.course.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.CourseInfo
import image.TsImage

/** 课程卡片宽 */
private val CardWidth = 300.dp

/**
 * 首页「推荐课程」单卡片：封面 + 标题 + 节数 / 讲师。
 */
@Composable
private fun CourseCard(
    course: CourseInfo,
    onClick: () -> Unit,
) {
    // The same shape clips the card before the background is drawn, so the surface colour follows
    // the rounded corners.
    val cardShape = RoundedCornerShape(12.dp)
    // 一行字幕合成，屏幕阅读器一次性读完：[标题]，[老师] 出品，共 [N] 节
    val spoken = buildString {
        append(course.title.orEmpty())
        course.creator?.name?.let { append("，").append(it).append(" 出品") }
        append("，共 ").append(course.lessonCount).append(" 节")
    }
    // This is a short alias for the colour scheme, used throughout the card.
    val s = MaterialTheme.colorScheme
    // clearAndSetSemantics replaces the children's semantics with the single spoken string, so a
    // screen reader does not read the title, count and name one by one.
    Column(
        modifier = Modifier
            .width(CardWidth)
            .heightIn(min = 64.dp)
            .clip(cardShape)
            .background(s.surface)
            .clickable(onClick = onClick)
            .clearAndSetSemantics { contentDescription = spoken },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 顶部：课程封面；封面地址为空时用默认占位图
        val model: Any = if (course.coverUrl.isNullOrBlank()) R.drawable.course_cover_default else course.coverUrl
        // The surfaceVariant background fills the fixed 169dp cover area behind the image.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(169.dp)
                .background(s.surfaceVariant),
            contentAlignment = Alignment.TopStart,
        ) {
            // model is either a drawable resource id or the URL string, which is why it is typed
            // Any.
            TsImage(
                model = model,
                // 与外层 Box 同高
                modifier = Modifier.fillMaxWidth().height(169.dp),
            )
        }

        // 卡片底部：标题 + 副信息
        Column(
            modifier = Modifier.padding(12.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null title shows as empty text. Long titles stop at two lines with an ellipsis.
            Text(
                text = course.title.orEmpty(),
                color = s.onSurface,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The lesson count always shows, even when it is zero.
                Text(
                    text = "共 ${course.lessonCount} 节",
                    color = s.primary,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium,
                )
                // The creator text appears only when both creator and name are non-null, and it is
                // cut to one line.
                course.creator?.name?.let {
                    Text(
                        text = it,
                        color = s.onSurfaceVariant,
                        fontSize = 20.sp,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
            }
        }
    }
}

/**
 * 推荐课程分组：标题 / 副标题 / 横向课程行。
 *
 * 课程列表为空时整组不显示。
 */
@Composable
fun CourseRailSection(
    title: String,
    subtitle: String,
    courses: List<CourseInfo>,
    onCourseClick: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Returning early emits no heading, so an empty list leaves no orphan title.
    if (courses.isEmpty()) return
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // A blank title skips this Text and its padding entirely.
        if (title.isNotBlank()) {
            Text(
                text = title,
                color = MaterialTheme.colorScheme.onBackground,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 24.dp, bottom = 4.dp),
            )
        }
        // A blank subtitle is skipped in the same way.
        if (subtitle.isNotBlank()) {
            Text(
                text = subtitle,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 20.sp,
                modifier = Modifier.padding(start = 24.dp, bottom = 12.dp),
            )
        }
        // Horizontal contentPadding lines the first card up with the 24dp text inset while still
        // letting cards scroll into that margin.
        LazyRow(
            contentPadding = PaddingValues(horizontal = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // The item key falls back to the title when id is null. The click callback fires only
            // for courses that have a non-null id.
            items(courses, key = { it.id ?: it.title.orEmpty() }) { course ->
                CourseCard(course = course, onClick = { course.id?.let(onCourseClick) })
            }
        }
    }
}
