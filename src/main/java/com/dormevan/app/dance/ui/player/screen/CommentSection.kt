/*
 * Renders a player screen's comment area as LazyList items driven by a CommentUiState. The state
 * picks one of four views: a loading skeleton, an error hint, an empty illustration, or the
 * comment list, which has an optional hot group and a load-more row. Each top-level comment goes
 * through CommentRow, which chooses which replies to show from the per-comment thread state, then
 * draws them with ReplyRow, CommentMetaRow, CommentMoreMenu and ReplyThreadActions. Nothing here
 * changes the state: expanding, collapsing, loading more and reporting are passed up through
 * callbacks, and the caller's updated state comes back through recomposition. The only local state
 * is each comment's menu-open flag.
 */
package com.dormevan.app.dance.ui.player.screen

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.animation.core.animateFloat
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

import com.dormevan.app.dance.R
import com.dormevan.app.dance.model.ResourceComment
import com.dormevan.app.dance.ui.compose.text.CommentEmojiRenderer
import com.dormevan.app.dance.ui.compose.theme.ThemePrimary as themePrimary

// ---- 布局常量（dp） ----

private val MAIN_AVATAR_DP = 40.dp
/**
 * Reply avatars are drawn smaller than top-level avatars, so a reply reads as nested under its
 * parent.
 */
private val REPLY_AVATAR_DP = 32.dp
/** 二级评论相对一级评论头像左缘的缩进 ≈ 主头像(40) + 间距(10)。 */
private val THREAD_INDENT_DP = 50.dp
/** "展开/收起"等小操作的强调色。 */
private val ACTION_ACCENT = themePrimary

/**
 * Shows a circular avatar cropped to the given diameter. A blank URL is turned into a null model,
 * so Coil shows the fallback person icon instead of trying to load an empty address.
 */
@Composable
private fun CommentAvatar(url: String, diameter: Dp) {
    AsyncImage(
        model = url.takeIf { it.isNotBlank() },
        contentDescription = null,
        modifier = Modifier
            .size(diameter)
            .clip(CircleShape),
        contentScale = ContentScale.Crop,
        placeholder = painterResource(R.drawable.ic_avatar_person),
        error = painterResource(R.drawable.ic_avatar_person),
        fallback = painterResource(R.drawable.ic_avatar_person),
    )
}

/** 评论分组头。 */
@Composable
internal fun CommentGroupHeader(text: String, tag: String?) {
    // The test tag is added only when a tag is given, and it comes before the padding, so the
    // tagged node includes the padded area.
    Text(
        text = text,
        color = colorResource(R.color.playlistTextSecondary),
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .then(if (tag != null) Modifier.testTag(tag) else Modifier)
            .padding(horizontal = 16.dp, vertical = 8.dp),
    )
}

/**
 * Shows a secondary-colored hint line, used for error text and the closed-comments notice, with an
 * optional test tag.
 */
@Composable
internal fun CommentHint(text: String, tag: String?) {
    Text(
        text = text,
        color = colorResource(R.color.playlistTextSecondary),
        fontSize = 20.sp,
        modifier = (if (tag != null) Modifier.testTag(tag) else Modifier)
            .padding(horizontal = 16.dp, vertical = 14.dp),
    )
}

@Composable
internal fun CommentEmptyState() {
    // Shows the full-width, centered empty state that commentSection uses when the state reports
    // no comments.
    Column(
        modifier = Modifier
            .testTag("comment_empty")
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 28.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // SrcIn tinting redraws the artwork's opaque pixels in the theme text color, and alpha
        // 0.75 dims it behind the headline.
        Image(
            painter = painterResource(R.drawable.art_empty_comment),
            contentDescription = null,
            modifier = Modifier.size(180.dp),
            alpha = 0.75f,
            colorFilter = ColorFilter.tint(
                colorResource(R.color.playlistText),
                blendMode = BlendMode.SrcIn,
            ),
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "还没有人说话",
            color = colorResource(R.color.playlistText),
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(6.dp))
        Text(
            text = "大家跳完舞，也许会来这里聊两句",
            color = colorResource(R.color.playlistTextSecondary),
            fontSize = 20.sp,
        )
    }

}

/**
 * 评论区。以顶层评论为单位：一条顶层 [ResourceComment] 及其扁平回复
 * [ResourceComment.replies] 构成一个顶层评论块。
 */
fun LazyListScope.commentSection(
    state: CommentUiState,
    onExpandReplies: (String) -> Unit,
    onCollapseReplies: (String) -> Unit,
    onLoadMore: () -> Unit,
    onReport: (ResourceComment) -> Unit = {},
    nowMillis: Long = System.currentTimeMillis(),
) {
    // The branches are checked in order, so loading wins over error and error wins over empty.
    // Example: if loading is true and error is set, only the skeleton is shown.
    when {
        state.loading -> item(key = "comment_loading") {
            // 加载中的骨架占位
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .testTag("comment_loading")
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Three skeleton rows are drawn with animation delays of 0, 80 and 160 ms, so
                // their pulses are out of step.
                repeat(3) { i -> SkeletonCommentsLoading(delayMillis = i * 80) }
            }
        }
        // state.error is smart-cast to non-null here because the branch condition has just checked
        // it.
        state.error != null -> item(key = "comment_error") { CommentHint(state.error, tag = "comment_error") }
        state.isEmpty -> item(key = "comment_empty") { CommentEmptyState() }
        else -> {
            // The hot group and both group headers appear only when there are hot comments.
            // Without them, the plain list is shown with no headers.
            if (state.hotComments.isNotEmpty()) {
                item(key = "comment_hot_header") { CommentGroupHeader("热门评论", tag = null) }
                // Hot keys get a "hot_" prefix, so a comment in both hotComments and items does
                // not give the LazyList two items with the same key, which it does not allow.
                items(state.hotComments, key = { "hot_${it.id}" }) { comment ->
                    CommentRow(comment, state, nowMillis, onExpandReplies, onCollapseReplies, onReport)
                }
                item(key = "comment_all_header") { CommentGroupHeader("全部评论", tag = null) }
            }
            // Regular comments use their raw id as the key, so ids within state.items must be
            // unique.
            items(state.items, key = { it.id }) { comment ->
                CommentRow(comment, state, nowMillis, onExpandReplies, onCollapseReplies, onReport)
            }
            // The load-more row exists only while hasMore is true. LoadMoreRow itself blocks
            // repeat taps while loadingMore is true.
            if (state.hasMore) {
                item(key = "comment_load_more") {
                    LoadMoreRow(loading = state.loadingMore, onClick = onLoadMore)
                }
            }
        }
    }
    // The closed notice sits outside the when, so it is added after either the list or the empty
    // state. It is held back during loading and on error so it never sits under the skeleton or
    // error hint.
    if (!state.commentEnabled && !state.loading && state.error == null) {
        item(key = "comment_closed") { CommentHint("作者已关闭评论", tag = null) }
    }
}

/**
 * 一个顶层评论块：顶层一条 + 其扁平回复 + "展开N条回复/展开更多/收起" 操作。
 */
@Composable
private fun CommentRow(
    comment: ResourceComment,
    state: CommentUiState,
    nowMillis: Long,
    onExpandReplies: (String) -> Unit,
    onCollapseReplies: (String) -> Unit,
    onReport: (ResourceComment) -> Unit,
) {
    // Each top-level block is tagged by comment id, so tests can find a block and the replies
    // nested inside it.
    Column(
        modifier = Modifier
            .testTag(CommentTags.item(comment.id))
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        // 顶层评论行：左头像 + 昵称 + 内容 + 时间/点赞 + 右侧"更多"菜单
        Row(verticalAlignment = Alignment.Top) {
            CommentAvatar(comment.author.avatarUrl, MAIN_AVATAR_DP)
            Spacer(Modifier.width(10.dp))
            // The weight lets the text column take the width left over after the avatar, so the
            // more-menu keeps its full size at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = comment.author.nickname,
                    color = colorResource(R.color.playlistTextSecondary),
                    fontSize = 20.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(4.dp))
                // Emoji conversion runs again only when the content string changes, not on every
                // recomposition.
                val displayText = remember(comment.content) {
                    CommentEmojiRenderer.toDisplayText(comment.content)
                }
                Text(
                    text = displayText,
                    color = colorResource(R.color.playlistText),
                    fontSize = 22.sp,
                    lineHeight = 31.sp,
                )
                CommentMetaRow(comment, nowMillis)
            }
            CommentMoreMenu(comment, onReport)
        }
        // With no thread entry, this comment has never been expanded, so only the replies bundled
        // with the comment are shown.
        val thread = state.replyThreads[comment.id]
        // When expanded, the loaded page list is shown, falling back to the bundled replies until
        // a page arrives. When collapsed, it returns to the bundled replies.
        val shownReplies = when {
            thread == null -> comment.replies
            thread.expanded -> thread.loaded ?: comment.replies
            else -> comment.replies
        }
        // Replies are added in a plain loop inside this one lazy item, so a long expanded thread
        // is composed all at once.
        shownReplies.forEach { reply -> ReplyRow(reply, rootId = comment.id, nowMillis = nowMillis, onReport = onReport) }
        // The shown count lets the actions work out how many replies are hidden. Example:
        // replyCount 12 with 3 bundled replies gives "展开 9 条回复".
        ReplyThreadActions(comment, thread, shownReplies.size, onExpandReplies, onCollapseReplies)
    }
}

/** 一条扁平回复（缩进显示）。 */
@Composable
private fun ReplyRow(
    reply: ResourceComment,
    rootId: String,
    nowMillis: Long,
    onReport: (ResourceComment) -> Unit,
) {
    // The start padding places the reply's avatar under the parent's text column, and the reply id
    // tag lets tests find it separately from the parent.
    Row(
        modifier = Modifier
            .testTag(CommentTags.reply(reply.id))
            .fillMaxWidth()
            .padding(start = THREAD_INDENT_DP, top = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        CommentAvatar(reply.author.avatarUrl, REPLY_AVATAR_DP)
        Spacer(Modifier.width(8.dp))
        Column(modifier = Modifier.weight(1f)) {
            // 上半：昵称 [回复 X]；下半：内容与时间/点赞
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = reply.author.nickname,
                    color = colorResource(R.color.playlistTextSecondary),
                    fontSize = 20.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // 回复对象非空、不是顶层评论且昵称非空 → "回复 <昵称>"
                val replyTarget = reply.replyTo?.takeIf {
                    // A reply aimed at the top-level comment gets no label, because being indented
                    // under it already shows the target.
                    it.commentId != rootId && it.nickname.isNotBlank()
                }
                if (replyTarget != null) {
                    Spacer(Modifier.width(8.dp))
                    // weight(1f, fill = false) gives the target label only the space the nickname
                    // leaves, so a long name is cut with an ellipsis and a short one keeps its own
                    // width.
                    Text(
                        text = "回复 ${replyTarget.nickname}",
                        color = colorResource(R.color.playlistTextSecondary),
                        fontSize = 20.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .testTag(CommentTags.replyTarget(reply.id))
                            .weight(1f, fill = false),
                    )
                }
            }
            Spacer(Modifier.height(4.dp))
            val displayText = remember(reply.content) {
                CommentEmojiRenderer.toDisplayText(reply.content)
            }
            Text(
                text = displayText,
                color = colorResource(R.color.playlistText),
                fontSize = 22.sp,
                lineHeight = 31.sp,
            )
            CommentMetaRow(reply, nowMillis)
        }
        CommentMoreMenu(reply, onReport)
    }
}

/**
 * 评论底部信息行：相对时间 + 点赞数（已赞为红心，未赞为着色空心）。
 */
@Composable
private fun CommentMetaRow(comment: ResourceComment, nowMillis: Long) {
    // The key uses whole minutes, so the relative time is formatted again only when the minute
    // changes. Example: nowMillis 125_000 and 170_000 both give bucket 2 and reuse the first
    // result.
    val timeText = remember(comment.createdAt, nowMillis / 60_000) {
        CommentTimeFormatter.format(comment.createdAt, nowMillis)
    }
    // An empty string from the formatter means there is no time to show.
    val showTime = timeText.isNotEmpty()
    val showLike = comment.likeCount > 0
    // If there is neither a time nor any likes, the row and its top spacer are left out entirely,
    // so the comment takes no extra height.
    if (!showTime && !showLike) return
    Spacer(Modifier.height(4.dp))
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showTime) {
            Text(
                text = timeText,
                color = colorResource(R.color.playlistTextSecondary),
                fontSize = 20.sp,
                modifier = Modifier.testTag(CommentTags.time(comment.id)),
            )
        }
        // This flexible spacer pushes the like count to the right edge, even when there is no time
        // text.
        Spacer(Modifier.weight(1f))
        if (showLike) {
            // 仅展示点赞数，不可点击
            Row(
                modifier = Modifier.testTag(CommentTags.like(comment.id)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A liked comment shows the red icon with no tint. Otherwise the outline icon is
                // tinted the secondary color.
                Image(
                    painter = painterResource(
                        if (comment.isLiked) R.drawable.ic_favorite_red else R.drawable.ic_favorite_border_white,
                    ),
                    contentDescription = "点赞数",
                    modifier = Modifier.size(18.dp),
                    colorFilter = if (comment.isLiked) null else ColorFilter.tint(
                        colorResource(R.color.playlistTextSecondary), BlendMode.SrcIn,
                    ),
                )
                Spacer(Modifier.width(4.dp))
                Text(
                    text = "${comment.likeCount}",
                    color = colorResource(R.color.playlistTextSecondary),
                    fontSize = 20.sp,
                )
            }
        }
    }
}

@Composable
private fun CommentMoreMenu(comment: ResourceComment, onReport: (ResourceComment) -> Unit) {
    // Each comment's menu keeps its own open flag in remembered state, so opening one menu does
    // not affect the others.
    var menuOpen by remember { mutableStateOf(false) }
    // The Box anchors the DropdownMenu to the more icon, so the menu opens next to it.
    Box {
        // The modifier order matters. Clip and clickable come before sizeIn, so the tap area is at
        // least 64dp, while padding 13dp and size 18dp keep the drawn icon small inside it.
        Image(
            painter = painterResource(R.drawable.ic_more_vert),
            contentDescription = "更多操作",
            modifier = Modifier
                .testTag(CommentTags.more(comment.id))
                .clip(RoundedCornerShape(8.dp))
                .clickable { menuOpen = true }
                .sizeIn(minWidth = 64.dp, minHeight = 64.dp)
                .padding(13.dp)
                .size(18.dp),
            colorFilter = ColorFilter.tint(colorResource(R.color.playlistTextSecondary), BlendMode.SrcIn),
        )
        DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
            // The report callback gets the whole comment, not just its id, and the menu closes
            // right after it is called.
            DropdownMenuItem(
                text = { Text("举报该评论") },
                onClick = {
                    onReport(comment)
                    menuOpen = false
                },
                modifier = Modifier.testTag(CommentTags.report(comment.id)),
            )
        }
    }
}

/**
 * 一个顶层评论下的展开/分页/收起/错误操作：
 * - 加载中：`正在展开…`
 * - 未展开且仍有未显示的回复：`展开N条回复`
 * - 已展开且 hasMore：`展开更多`（分页追加）
 * - 加载失败：`没拉到，点一下再试`
 * - 已展开：`收起`
 */
@Composable
private fun ReplyThreadActions(
    comment: ResourceComment,
    thread: ReplyThreadState?,
    shownCount: Int,
    onExpandReplies: (String) -> Unit,
    onCollapseReplies: (String) -> Unit,
) {
    // A missing thread entry counts as collapsed, not loading and not failed. A failure shown
    // while loading is ignored, so a retry in progress hides the error text.
    val expanded = thread?.expanded == true
    val loading = thread?.loading == true
    val failed = thread?.failed == true && !loading
    // The remaining count can be zero or negative when all replies are already shown. Only a
    // positive count produces an expand label.
    val remaining = comment.replyCount - shownCount
    // When expanded, the only extra label is "展开更多", shown when the thread says more pages exist.
    // Otherwise only the collapse action is left.
    val actionLabel = when {
        loading -> "正在展开…"
        failed -> null   // 错误用错误文案，不展示"展开"
        !expanded -> if (remaining > 0) "展开 $remaining 条回复" else null
        thread?.hasMore == true -> "展开更多"
        else -> null
    }
    // Nothing is drawn when there is no label, no error and the thread is not expanded. Example: a
    // comment whose replies are all bundled and shown.
    if (actionLabel == null && !failed && !expanded) return
    Row(
        modifier = Modifier.padding(start = THREAD_INDENT_DP, top = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A short horizontal line in front of the actions visually ties them to the indented
        // replies.
        Box(
            Modifier
                .width(40.dp)
                .height(2.dp)
                .background(colorResource(R.color.playlistTextSecondary).copy(alpha = 0.5f), RectangleShape),
        )
        Spacer(Modifier.width(10.dp))
        if (actionLabel != null) {
            // Expand and load-more both call onExpandReplies with the comment id, so the caller
            // decides between a first load and the next page. Taps are disabled while loading.
            ThreadActionText(
                text = actionLabel,
                tag = CommentTags.expand(comment.id),
                enabled = !loading,
                arrowRotation = 0f,
                onClick = { onExpandReplies(comment.id) },
            )
        }
        if (failed) {
            // Retry uses the same expand callback and shows no arrow, because arrowRotation is
            // null.
            ThreadActionText(
                text = "没拉到，点一下再试",
                tag = CommentTags.replyError(comment.id),
                enabled = true,
                arrowRotation = null,
                onClick = { onExpandReplies(comment.id) },
            )
        }
        // Collapse appears whenever the thread is expanded, whatever else is shown. Its arrow is
        // turned 180 degrees from the expand arrow.
        if (expanded) {
            // The gap is added only when another action comes before collapse.
            if (actionLabel != null || failed) Spacer(Modifier.width(20.dp))
            ThreadActionText(
                text = "收起",
                tag = CommentTags.collapse(comment.id),
                enabled = true,
                arrowRotation = 180f,
                onClick = { onCollapseReplies(comment.id) },
            )
        }
    }
}

@Composable
private fun ThreadActionText(
    text: String,
    tag: String,
    enabled: Boolean,
    arrowRotation: Float?,
    onClick: () -> Unit,
) {
    // Draws an accent-colored tappable label with a tap area at least 64dp tall. A null rotation
    // leaves out the arrow icon.
    Row(
        modifier = Modifier
            .testTag(tag)
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .sizeIn(minHeight = 64.dp)
            .padding(horizontal = 4.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = text,
            color = ACTION_ACCENT,
            fontSize = 22.sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (arrowRotation != null) {
            Spacer(Modifier.width(2.dp))
            Image(
                painter = painterResource(R.drawable.ic_expand_more),
                contentDescription = null,
                modifier = Modifier
                    .size(22.dp)
                    .rotate(arrowRotation),
                colorFilter = ColorFilter.tint(ACTION_ACCENT, BlendMode.SrcIn),
            )
        }
    }
}

@Composable
private fun LoadMoreRow(loading: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .testTag("comment_load_more")
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .clickable(enabled = !loading, onClick = onClick)
            .sizeIn(minHeight = 64.dp)
            .padding(vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (loading) {
            CircularProgressIndicator(
                modifier = Modifier.size(20.dp),
                color = ACTION_ACCENT,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            text = if (loading) "正在加载…" else "看更多评论",
            color = ACTION_ACCENT,
            fontSize = 20.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** 评论骨架占位：头像圆 + 两条文字条，透明度呼吸；[delayMillis] 错开各行的起始相位。 */
@Composable
private fun SkeletonCommentsLoading(delayMillis: Int) {
    // The infinite transition keeps running while the skeleton is on screen and stops when the
    // loading item leaves the composition.
    val transition = androidx.compose.animation.core.rememberInfiniteTransition(label = "commentSkeleton")
    // Alpha moves from 0.35 to 0.8 over 700ms and back. The tween's delay is the per-row offset
    // passed in.
    val alpha by transition.animateFloat(
        initialValue = 0.35f,
        targetValue = 0.8f,
        animationSpec = androidx.compose.animation.core.infiniteRepeatable(
            androidx.compose.animation.core.tween(durationMillis = 700, delayMillis = delayMillis),
            androidx.compose.animation.core.RepeatMode.Reverse,
        ),
        label = "commentSkeletonAlpha",
    )
    // The animated value scales a fixed 0.15 white alpha, so the bars vary between about 0.05 and
    // 0.12 opacity.
    val bar = Color.White.copy(alpha = 0.15f * alpha)
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The 44dp placeholder circle is a little larger than the 40dp avatar it stands in for.
        Box(Modifier.size(44.dp).background(bar, CircleShape))
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            // The short bar stands for the nickname and the full-width bar below it stands for the
            // comment text.
            Box(Modifier.width(120.dp).height(16.dp).background(bar, RoundedCornerShape(4.dp)))
            Spacer(Modifier.height(8.dp))
            Box(Modifier.fillMaxWidth().height(20.dp).background(bar, RoundedCornerShape(4.dp)))
        }
    }
}
