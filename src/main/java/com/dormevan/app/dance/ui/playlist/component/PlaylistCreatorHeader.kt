/*
 * Renders one horizontal header row for a playlist: a circular 36dp avatar slot followed by a
 * caption naming the creator. The avatar slot shows a remote image when the URL has non-blank
 * text, and a tinted person icon otherwise. The row carries an exported test tag so UI tests can
 * find it.
 */
package com.dormevan.app.dance.ui.playlist.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.compose.util.displayNickname
import image.RemoteImage

/** 列表 header 创作者条测试标签。 */
const val TAG_PLAYLIST_CREATOR = "playlist_creator_header"

/**
 * 歌单创作者 header 条：左侧头像 + 右侧"{作者名} 创建"副标。
 *
 * 头像：36dp 圆形背景 bgCard，内放 [RemoteImage]（加载远程头像）或默认 person icon。
 * 文本：20sp textSecondary，"{displayNickname} 创建"。
 *
 * @param avatarUrl 创建者头像 URL（可空 → 默认图标）。
 * @param nickname 创建者昵称。
 * @param modifier 调用方可选。
 */
@Composable
fun PlaylistCreatorHeader(
    avatarUrl: String?,
    nickname: String,
    modifier: Modifier = Modifier,
) {
    // Theme colors are read once here and shared by the avatar background, the icon tint and the
    // caption.
    val colors = DanceTheme.colors
    Row(
        modifier = modifier.testTag(TAG_PLAYLIST_CREATOR),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // 36dp 头像容器
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(CircleShape)
                .background(colors.bgCard),
            contentAlignment = Alignment.Center,
        ) {
            // isNullOrBlank sends null, an empty string and a whitespace-only URL such as "  " to
            // the icon branch, so no remote load starts for them.
            if (avatarUrl.isNullOrBlank()) {
                // At 22dp inside the 36dp box and centred by contentAlignment, the icon leaves a
                // 7dp margin on each side.
                Icon(
                    painter = painterResource(R.drawable.ic_avatar_person),
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colors.textSecondary,
                )
            } else {
                // fillMaxSize makes the image cover the whole 36dp box, and the parent's clip
                // crops it to a circle.
                RemoteImage(avatarUrl, Modifier.fillMaxSize())
            }
        }
        // The nickname first passes through displayNickname, then the fixed " 创建" suffix is
        // appended after the result.
        Text(
            text = displayNickname(nickname) + " 创建",
            color = colors.textSecondary,
            fontSize = 20.sp,
            fontWeight = FontWeight.Medium,
        )
    }
}
