/*
 * Builds the Compose pieces of a playlist detail screen: a fixed-width identity column, a
 * pill-shaped play-all button, text buttons for the top bar and numbered track rows. Shared size
 * constants tie them together; track rows, for example, reuse the play-all height as their minimum
 * so both line up. Each piece tags itself with a TAG_ constant or a position-based tag helper so
 * UI tests can find it. Callers supply all data and callbacks, and the only state held here is the
 * identity column's scroll position.
 */
package com.dormevan.app.dance.ui.playlist.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.VideoCoverImage
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/**
 * Test tags that UI tests look up, so renaming one also requires changing the tests that use it.
 */
const val TAG_PLAYLIST_IDENTITY_COVER = "playlist_identity_cover"
const val TAG_PLAYLIST_IDENTITY_DESCRIPTION = "playlist_identity_description"
const val TAG_PLAYLIST_IDENTITY_NAME = "playlist_identity_name"
const val TAG_PLAYLIST_IDENTITY_SUMMARY = "playlist_identity_summary"
const val TAG_PLAYLIST_MANAGE = "playlist_detail_manage"
const val TAG_PLAYLIST_PLAY_ALL = "playlist_detail_play_all"
const val TAG_PLAYLIST_SHARE = "playlist_detail_share"
const val TAG_PLAYLIST_TRACKS_TITLE = "playlist_tracks_title"

val PlaylistIdentityColumnWidth = 340.dp
val PlaylistColumnGap = 24.dp
/**
 * Page side padding equals the gap between columns, so the outer edges and the inner gutter look
 * alike.
 */
val PlaylistPageHPadding = PlaylistColumnGap
val PlaylistCardCorner = 16.dp
/**
 * A 50 percent corner gives fully round ends at any height; the 88dp play-all button gets a 44dp
 * radius.
 */
val PlaylistActionShape = RoundedCornerShape(percent = 50)
val PlaylistPlayAllHeight = 88.dp
/**
 * Track rows reuse the play-all height, so changing one constant changes both.
 */
val PlaylistTrackRowMinHeight = PlaylistPlayAllHeight
/**
 * 128 by 72 is 16:9, the same ratio as the identity cover.
 */
val PlaylistTrackCoverWidth = 128.dp
val PlaylistTrackCoverHeight = 72.dp

@Composable
fun PlaylistIdentityColumn(
    coverUrl: String?,
    creatorAvatarUrl: String?,
    creatorNickname: String,
    name: String,
    summary: String,
    description: String,
    modifier: Modifier = Modifier,
    onEditDescription: (() -> Unit)? = null,
    footer: @Composable ColumnScope.() -> Unit = {},
) {
    // The footer is measured first. The weighted inner column then gets at most the height left
    // over, and because fill is false it shrinks to its content when that is shorter, so the
    // footer sits directly under short content.
    Column(
        modifier = modifier.width(PlaylistIdentityColumnWidth),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Scrollable identity block; the footer stays pinned below it.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The cover fills the 340dp column width at 16:9, which makes it about 191dp tall.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(16f / 9f)
                    .clip(RoundedCornerShape(PlaylistCardCorner))
                    .testTag(TAG_PLAYLIST_IDENTITY_COVER),
            ) {
                VideoCoverImage(coverUrl, null, Modifier.fillMaxSize())
            }
            PlaylistCreatorHeader(
                avatarUrl = creatorAvatarUrl,
                nickname = creatorNickname,
            )
            Text(
                text = name,
                color = DanceTheme.colors.textPrimary,
                fontSize = 28.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.testTag(TAG_PLAYLIST_IDENTITY_NAME),
            )
            Text(
                text = summary,
                color = DanceTheme.colors.textSecondary,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                modifier = Modifier.testTag(TAG_PLAYLIST_IDENTITY_SUMMARY),
            )
            // A blank or whitespace-only description removes the text entirely, and with it the
            // tap target for editing.
            if (description.isNotBlank()) {
                // Without an edit callback the plain Modifier adds nothing. With one, the text
                // gets a minimum height of 64dp, which enlarges the touch area, and a Button role
                // for accessibility services.
                Text(
                    text = description,
                    color = DanceTheme.colors.textSecondary,
                    fontSize = 22.sp,
                    lineHeight = 34.sp,
                    modifier = Modifier
                        .testTag(TAG_PLAYLIST_IDENTITY_DESCRIPTION)
                        .then(
                            if (onEditDescription == null) {
                                Modifier
                            } else {
                                Modifier
                                    .sizeIn(minHeight = 64.dp)
                                    .clickable(role = Role.Button, onClick = onEditDescription)
                            },
                        ),
                )
            }
        }
        // The footer runs in ColumnScope, so callers can use weight or align inside it.
        footer()
    }
}

@Composable
fun PlaylistPlayAllButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Modifier order matters here. Clipping comes before the background so the fill is
    // pill-shaped, and before clickable so the ripple stays inside the pill.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = PlaylistPlayAllHeight)
            .clip(PlaylistActionShape)
            .background(DanceTheme.colors.primary)
            .clickable(role = Role.Button, onClick = onClick)
            .testTag(TAG_PLAYLIST_PLAY_ALL),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        // The icon is decorative with no description, so screen readers announce only the text.
        Icon(
            painter = painterResource(id = R.drawable.ic_play_white),
            contentDescription = null,
            modifier = Modifier.size(32.dp),
            tint = DanceTheme.colors.textOnPrimary,
        )
        Spacer(modifier = Modifier.width(10.dp))
        Text(
            text = text,
            color = DanceTheme.colors.textOnPrimary,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * The text itself is the button, and the caller passes the tag, such as TAG_PLAYLIST_SHARE or
 * TAG_PLAYLIST_MANAGE.
 */
@Composable
fun PlaylistTopBarAction(
    text: String,
    tag: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Padding comes after clickable, so the padded area also responds to taps. The 64dp minimum
    // height keeps the target large even for short labels.
    Text(
        text = text,
        color = DanceTheme.colors.textPrimary,
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        modifier = modifier
            .sizeIn(minHeight = 64.dp)
            .clip(PlaylistActionShape)
            .background(DanceTheme.colors.bgCard)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 16.dp)
            .testTag(tag),
    )
}

@Composable
fun PlaylistTrackRow(
    position: Int,
    title: String,
    coverUrl: String?,
    spokenName: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    available: Boolean = true,
    trailing: @Composable RowScope.() -> Unit = {},
) {
    // The merged semantics make a screen reader announce spokenName for the whole row instead of
    // its number and title. The tag comes from position, so position 3 gives
    // "playlist_track_row_3".
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = PlaylistTrackRowMinHeight)
            .clip(RoundedCornerShape(10.dp))
            .background(DanceTheme.colors.bgCard)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag(playlistTrackRowTag(position))
            .semantics(mergeDescendants = true) { contentDescription = spokenName },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // A fixed 44dp number column keeps the covers aligned whether the number has one or two
        // digits.
        Text(
            text = position.toString(),
            modifier = Modifier.width(44.dp),
            color = DanceTheme.colors.textSecondary,
            fontSize = 24.sp,
            fontWeight = FontWeight.Bold,
        )
        Box(
            modifier = Modifier
                .width(PlaylistTrackCoverWidth)
                .height(PlaylistTrackCoverHeight)
                .clip(RoundedCornerShape(8.dp))
                .testTag(playlistTrackCoverTag(position)),
        ) {
            VideoCoverImage(coverUrl, null, Modifier.fillMaxSize())
        }
        // The title takes whatever width the number, cover and trailing content leave. An
        // unavailable track is only dimmed to the tertiary colour; the row still stays clickable.
        Text(
            text = title,
            color = if (available) DanceTheme.colors.textPrimary else DanceTheme.colors.textTertiary,
            fontSize = 24.sp,
            modifier = Modifier.weight(1f),
        )
        // Trailing content runs in RowScope at the end of the row, after the title.
        trailing()
    }
}

/**
 * Tests must pass the same position the row was built with to find it. These helpers and the row
 * share one formula, so they stay in step.
 */
fun playlistTrackRowTag(position: Int): String = "playlist_track_row_$position"

fun playlistTrackCoverTag(position: Int): String = "playlist_track_cover_$position"
