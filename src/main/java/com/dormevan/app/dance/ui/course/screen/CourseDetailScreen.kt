/*
 * Shows one course's detail page: it asks the view model to load once, then redraws from its UI
 * state as a spinner, a scrolling course page or an error panel with a retry action. The page is
 * one LazyColumn built from private pieces in a fixed order: a hero image with the back button, a
 * creator and length line, an optional description, a catalog heading, and one row per lesson.
 * Tapping a lesson hands its video, plus the videos of all lessons that have one, to
 * navigateToPlayer. Durations come from formatDuration, which gives an empty string when a
 * duration should be hidden.
 */
package com.dormevan.app.dance.ui.course.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.kt.CourseCreator
import com.dormevan.app.dance.model.kt.CourseDetail
import com.dormevan.app.dance.model.kt.CourseLesson
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.ui.compose.component.DanceOverlayBackRow
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.VipGoldDesign
import com.dormevan.app.dance.ui.course.CourseDetailViewModel
import com.dormevan.app.dance.ui.search.screen.navigateToPlayer

private val HeroHeight = 220.dp

private val LessonRowMinHeight = 88.dp

@Composable
fun CourseDetailScreen(
    viewModel: CourseDetailViewModel,
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The Unit key makes this run once when the screen enters composition, not on each
    // recomposition. It runs again only if the screen leaves composition and comes back.
    LaunchedEffect(Unit) {
        viewModel.load()
    }

    // Delegating through collectAsState makes the screen recompose whenever the view model
    // publishes a new state.
    val uiState by viewModel.uiState.collectAsState()

    Box(
        modifier = modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        // Binding course to a local parameter lets the detail != null branch smart-cast it. A
        // property read on another class would not cast.
        uiState.course.let { detail: CourseDetail? ->
            when {
                // Loading is checked first, so a reload shows the spinner even when an older
                // course is still held in state.
                uiState.isLoading -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                    )
                }

                detail != null -> {
                    // A null lesson list is treated as empty, so the catalog shows its empty-text
                    // item instead of failing.
                    val lessons = detail.lessons ?: emptyList()
                    val context = LocalContext.current

                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 24.dp),
                    ) {
                        // Fixed string keys keep each header item's identity stable across
                        // recompositions.
                        item(key = "hero") {
                            CourseHero(detail, onBack)
                        }
                        item(key = "meta") {
                            CourseMeta(detail)
                        }
                        // Blank or whitespace-only descriptions add no item at all. orEmpty below
                        // only turns the nullable property into the String the composable needs.
                        if (!detail.description.isNullOrBlank()) {
                            item(key = "desc") {
                                CourseDescription(detail.description.orEmpty())
                            }
                        }
                        item(key = "catalog-head") {
                            Text(
                                text = "课程目录",
                                modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                                fontSize = 24.sp,
                                fontWeight = FontWeight.SemiBold,
                            )
                        }
                        if (lessons.isEmpty()) {
                            item(key = "catalog-empty") {
                                Text(
                                    text = "暂无课节",
                                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 12.dp),
                                    fontSize = 20.sp,
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                )
                            }
                        } else {
                            // Each lesson's key joins its sort order and its video id, or "none"
                            // when there is no video. For example, lesson 3 with video id 42 gets
                            // the key "3-42".
                            items(
                                items = lessons,
                                key = { it.sortOrder.toString() + "-" + (it.video?.id ?: "none") },
                            ) { lesson: CourseLesson ->
                                LessonRow(
                                    lesson = lesson,
                                    onPlay = { video: VideoInfo ->
                                        navigateToPlayer(
                                            context,
                                            video,
                                            lessons.mapNotNull { l -> l.video },
                                        )
                                    },
                                )
                            }
                        }
                    }
                }

                else -> {
                    // This branch is reached only when loading has finished and no course is held.
                    // Its action calls load again, so retrying goes through the same spinner path.
                    EmptyState(
                        title = "这门课暂时看不了",
                        subtitle = uiState.errorMessage ?: "课程可能已经下线",
                        actionText = "重新加载",
                        modifier = Modifier.align(Alignment.Center),
                        onAction = { viewModel.load() },
                    )
                }
            }
        }
    }
}

@Composable
private fun CourseHero(detail: CourseDetail, onBack: () -> Unit) {
    // The Box children stack in the order they are written: the cover image, then the gradient,
    // then the back row, then the title block on top.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(HeroHeight),
    ) {
        val coverUrl = detail.coverUrl
        // A null or blank cover URL falls back to the bundled default drawable. Coil's AsyncImage
        // accepts either a resource id or a URL string as its model.
        val model = if (coverUrl.isNullOrBlank()) {
            R.drawable.course_cover_default
        } else {
            coverUrl
        }
        AsyncImage(
            model = model,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        // Darkening gradient so the back button and title stay readable over the cover
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    Brush.verticalGradient(
                        listOf(Color(0x66000000), Color(0x00000000), Color(0xCC000000)),
                    ),
                ),
        )
        // The back row sits at the top-left of the image, while the title column is anchored at
        // the bottom-left.
        DanceOverlayBackRow(onBack, Color.White, Modifier.align(Alignment.TopStart))
        Column(
            modifier = Modifier
                .align(Alignment.BottomStart)
                .padding(start = 20.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = detail.title.orEmpty(),
                color = Color.White,
                fontSize = 26.sp,
                fontWeight = FontWeight.Bold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The subtitle is drawn only when it has visible text, so a missing subtitle leaves no
            // empty line under the title.
            if (!detail.subtitle.isNullOrBlank()) {
                Text(
                    text = detail.subtitle.orEmpty(),
                    color = Color(0xFFEDEAE5),
                    fontSize = 22.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

@Composable
private fun CourseMeta(detail: CourseDetail) {
    val lessons = detail.lessons ?: emptyList()
    // Lessons without a video count as 0 seconds toward the total.
    val totalSeconds = lessons.sumOf { it.video?.duration ?: 0 }
    // Integer division drops leftover seconds. For example, 150 s + 100 s = 250 s gives 4 minutes,
    // and any total under 60 s gives 0, which hides the estimate.
    val totalMinutes = totalSeconds / 60

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val creator: CourseCreator? = detail.creator
        // The whole creator group (avatar, name and label) is skipped when the course has no
        // creator.
        if (creator != null) {
            val avatarUrl = creator.avatarUrl
            // The avatar is shown only for a non-blank URL, so a creator without one shows just
            // the name.
            if (!avatarUrl.isNullOrBlank()) {
                AsyncImage(
                    model = creator.avatarUrl,
                    contentDescription = null,
                    modifier = Modifier
                        .size(36.dp)
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            }
            Text(
                text = creator.name.orEmpty(),
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground,
            )
            Text(
                text = "出品",
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // This adds 8 dp on top of the Row's 10 dp spacing, to set the creator group apart
            // from the lesson count.
            Spacer(modifier = Modifier.width(8.dp))
        }
        // The count comes from the course's lessonCount field, not from the size of the lessons
        // list, so the two can differ.
        Text(
            text = "共 " + detail.lessonCount + " 节",
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
            color = MaterialTheme.colorScheme.primary,
        )
        // The estimate is hidden when the summed durations come to less than one minute.
        if (totalMinutes > 0) {
            Text(
                text = "约 " + totalMinutes + " 分钟",
                fontSize = 20.sp,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

@Composable
private fun CourseDescription(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(horizontal = 20.dp, vertical = 4.dp),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 22.sp,
        lineHeight = 34.sp,
    )
}

@Composable
private fun LessonRow(
    lesson: CourseLesson,
    onPlay: (VideoInfo) -> Unit,
) {
    // A lesson with no video returns before emitting anything. Its list item then takes no space
    // and cannot be tapped, even though it still counts in the catalog.
    val video = lesson.video
    if (video == null) return

    val duration = formatDuration(video.duration)
    // The label joins sort order, title, duration (only when non-empty) and the member marker
    // (only when playLimited is set). Screen readers then announce the whole row as one sentence.
    val accessibilityLabel = buildString {
        append("第 ${lesson.sortOrder} 节，")
        append(lesson.lessonTitle.orEmpty())
        if (duration.isNotEmpty()) append("，时长 $duration")
        if (video.playLimited) append("，会员内容")
    }

    // clickable comes before padding, so the tap area includes the padding. clearAndSetSemantics
    // drops the child Texts' own semantics, so only accessibilityLabel is read.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = LessonRowMinHeight)
            .clickable { onPlay(video) }
            .padding(horizontal = 20.dp, vertical = 10.dp)
            .clearAndSetSemantics { contentDescription = accessibilityLabel },
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = lesson.sortOrder.toString(),
            modifier = Modifier.width(26.dp),
            color = MaterialTheme.colorScheme.primary,
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
        )
        // The image is clipped before the background is drawn, so the surfaceVariant placeholder
        // shown behind a loading or missing cover keeps the rounded corners.
        AsyncImage(
            model = video.coverUrl,
            contentDescription = null,
            modifier = Modifier
                .width(120.dp)
                .height(68.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(MaterialTheme.colorScheme.surfaceVariant),
            contentScale = ContentScale.Crop,
        )
        // weight(1f) gives the text column all the width left after the fixed-width number and
        // thumbnail.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            Text(
                text = lesson.lessonTitle.orEmpty(),
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold,
                color = MaterialTheme.colorScheme.onBackground,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The same empty-string rule as the accessibility label keeps the visible duration
                // and the spoken one in step.
                if (duration.isNotEmpty()) {
                    Text(
                        text = duration,
                        fontSize = 20.sp,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                }
                if (video.playLimited) {
                    Text(
                        text = "会员",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Medium,
                        color = VipGoldDesign,
                    )
                }
            }
        }
    }
}

/**
 * Turns seconds into minutes and zero-padded seconds: 125 becomes "2:05", and 3725 becomes "62:05"
 * because minutes are not rolled over into hours. Zero or negative input returns an empty string,
 * which callers treat as "no duration".
 */
private fun formatDuration(seconds: Int): String {
    if (seconds <= 0) return ""
    val m = seconds / 60
    val s = seconds % 60
    return m.toString() + ":" + s.toString().padStart(2, '0')
}
