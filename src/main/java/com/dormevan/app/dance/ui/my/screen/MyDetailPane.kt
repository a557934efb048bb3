/*
 * Renders the detail pane for one MySection: a header row with count, search, refresh or see-all
 * controls, then that section's rows in an adaptive grid, or an error, search-miss or empty block
 * in their place. MyDetailPane is the entry point. It picks the selected section's lists out of
 * MyUiState, narrows favorites, playlists, downloads and history by the trimmed search query, and
 * decides which of the four bodies to show. The row and state composables below hold no state of
 * their own apart from focus and remembered text, and each tap is forwarded to a callback, so the
 * caller owns loading, deletion, search and navigation state. The three message rows share
 * ANNOUNCEMENT_DATE_LENGTH for their date text, and the public tag constants let tests find the
 * refresh, search, truncation, error and footer nodes.
 */
package com.dormevan.app.dance.ui.my.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.data.DancePlaylist
import com.dormevan.app.dance.download.DownloadEntry
import com.dormevan.app.dance.model.kt.VideoInfo
import com.dormevan.app.dance.notification.DeviceAnnouncement
import com.dormevan.app.dance.notification.DeviceReportReceipt
import com.dormevan.app.dance.notification.MessageRowStyle
import com.dormevan.app.dance.notification.messageRowDivider
import com.dormevan.app.dance.notification.PersonalMessage
import com.dormevan.app.dance.ui.compose.component.DancePrimaryButton
import com.dormevan.app.dance.ui.compose.text.CommentEmojiRenderer
import com.dormevan.app.dance.ui.compose.theme.DanceColors
import com.dormevan.app.dance.ui.compose.theme.DanceTheme

/** Minimum card width for the wide-layout grid. */
private val DETAIL_CARD_MIN_WIDTH = 260.dp

/**
 * Test tags for the header's refresh control and its spinner, and for the search bar's open
 * button, text input and cancel text; they are public top-level constants so tests can locate
 * these nodes by tag.
 */
const val DETAIL_HEADER_REFRESH_TAG = "my_detail_refresh"
const val DETAIL_HEADER_REFRESH_SPINNER_TAG = "my_detail_refresh_spinner"
const val SECTION_SEARCH_OPEN_TAG = "section_search_open"
const val SECTION_SEARCH_INPUT_TAG = "section_search_input"
const val SECTION_SEARCH_CLOSE_TAG = "section_search_close"

/**
 * Tags for the two truncation notes, the inline receipt failure line, the full error block and its
 * retry button, and the empty state's footer hint.
 */
const val RECEIPT_TRUNCATED_TAG = "my_receipt_truncated"
const val RECEIPT_ERROR_TAG = "my_receipt_error"
const val ANNOUNCEMENT_TRUNCATED_TAG = "my_announcement_truncated"
const val DETAIL_ERROR_TAG = "my_detail_error_state"
const val DETAIL_ERROR_RETRY_TAG = "my_detail_error_retry"
const val EMPTY_FOOTER_HINT_TAG = "my_empty_footer_hint"
/**
 * Number of leading characters of a createdAt string that the message rows show as their date;
 * take() shows a shorter string whole, so a short or empty value is never cut or padded.
 */
private const val ANNOUNCEMENT_DATE_LENGTH = 10

/**
 * Caps the numbered step list's width so long step lines wrap instead of stretching across a wide
 * pane.
 */
private val EMPTY_STEPS_MAX_WIDTH = 520.dp

/**
 * One announcement as a divider-separated message row: a title with an unread badge, the full
 * content, then the date and a delete text. Taps on the row call onClick, and the delete text
 * calls onDelete, which does nothing unless the caller passes one.
 */
@Composable
internal fun AnnouncementRow(
    announcement: DeviceAnnouncement,
    onClick: () -> Unit,
    onDelete: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    // clickable comes before heightIn and padding, so the minimum touch height and the vertical
    // padding are all part of the tappable area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .messageRowDivider()
            .padding(vertical = MessageRowStyle.verticalPadding),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Weight 1f gives the title the leftover width and ellipsizes it after two lines,
            // keeping room for the badge on the same line.
            Text(
                text = announcement.title,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                // Unread announcements stand out with a heavier title.
                fontWeight = if (announcement.isRead) FontWeight.Normal else FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = MaterialTheme.typography.titleSmall,
            )
            // The badge and its spacer appear only while unread, so a read row's title runs to the
            // end of the line.
            if (!announcement.isRead) {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "未读",
                    modifier = Modifier
                        .clip(RoundedCornerShape(DanceTheme.dimens.vipBadgeCorner))
                        .background(colors.divider)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        Spacer(Modifier.height(8.dp))
        // Content has no line limit, so a long announcement makes a tall row rather than being
        // clipped.
        Text(
            text = announcement.content,
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodyMedium,
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The date is the createdAt text cut to its first ANNOUNCEMENT_DATE_LENGTH characters;
            // it is shown without any parsing.
            Text(
                text = announcement.createdAt.take(ANNOUNCEMENT_DATE_LENGTH),
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            // Delete is a separate small target with its own clickable, which takes taps on it
            // ahead of the row's, so deleting does not also trigger onClick.
            Text(
                text = "删除",
                modifier = Modifier
                    .clickable(role = Role.Button, onClick = onDelete)
                    .padding(horizontal = 8.dp, vertical = 4.dp),
                color = colors.textTertiary,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

/**
 * A tappable divider-coloured tile with a centred label. It sets no size itself, so its size comes
 * from the modifier the caller passes and, failing that, from the label; the clip, background and
 * click are added after that modifier.
 */
@Composable
internal fun CreatePlaylistCard(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(DanceTheme.dimens.cardCorner))
            .background(colors.divider)
            .clickable(role = Role.Button, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = "新建舞单",
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold),
        )
    }
}

/**
 * Centred empty-state body meant for a lazy list item: title, hint, optional numbered steps, an
 * optional action button and an optional footer hint. It extends LazyItemScope because
 * fillParentMaxSize sizes it to the list's whole viewport, which lets Arrangement.Center centre
 * the text vertically inside a single item. copy supplies the text, section supplies the action
 * label and the identity rule, and colors is passed in by the caller.
 */
@Composable
internal fun LazyItemScope.DetailEmptyContent(
    copy: MySection.EmptyCopy,
    section: MySection,
    guestLocked: Boolean,
    onActionClick: () -> Unit,
    footerHint: String?,
    colors: DanceColors,
) {
    Column(
        modifier = Modifier
            .fillParentMaxSize()
            .padding(horizontal = 32.dp, vertical = 24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = copy.title,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = copy.hint,
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        // Steps and their top spacer are skipped together when the copy has none, so no gap is
        // left behind.
        if (copy.steps.isNotEmpty()) {
            Spacer(Modifier.height(32.dp))
            EmptyStateSteps(copy.steps)
        }
        // emptyActionLabel is non-null only for PLAYLIST, so the button renders only there.
        // takeUnless removes it for a locked guest when the section needs an identity, and the
        // spacer goes with it because both sit inside the let.
        section.emptyActionLabel
            // Guests see the hint and steps, but not actions that need an identity.
            .takeUnless { guestLocked && section.needsIdentityToFill }
            ?.let { label ->
                Spacer(Modifier.height(24.dp))
                // Outlined button: the same rounded shape is used for clip and border so the
                // ripple and the outline match, and sizeIn keeps it at least 200dp wide and at
                // least the min click height tall.
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                        .border(1.dp, colors.divider, RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                        .clickable(role = Role.Button, onClick = onActionClick)
                        .sizeIn(minWidth = 200.dp, minHeight = DanceTheme.dimens.minClickHeight)
                        .padding(horizontal = 28.dp, vertical = 16.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = label,
                        color = colors.textPrimary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
        // MyDetailPane passes a non-null hint only when one of the two message loads failed, so a
        // normal empty section shows no footer.
        if (footerHint != null) {
            Spacer(Modifier.height(24.dp))
            Text(
                text = footerHint,
                modifier = Modifier.testTag(EMPTY_FOOTER_HINT_TAG),
                color = colors.textSecondary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyLarge,
            )
        }
    }
}

/**
 * Wraps DetailEmptyContent in a one-item LazyColumn that fills the given modifier, giving the
 * content the lazy parent it needs for fillParentMaxSize. The copy is chosen through
 * section.emptyCopy with the guest flag, so the text can depend on whether the user is a locked
 * guest.
 */
@Composable
private fun DetailEmptyState(
    section: MySection,
    guestLocked: Boolean,
    onActionClick: () -> Unit,
    modifier: Modifier = Modifier,
    footerHint: String? = null,
) {
    val colors = DanceTheme.colors
    val copy = section.emptyCopy(guestLocked)
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            DetailEmptyContent(copy, section, guestLocked, onActionClick, footerHint, colors)
        }
    }
}

/**
 * The numbered steps stacked above an empty state's action: each step is a filled
 * circle carrying its 1-based index plus a text line.
 */
@Composable
private fun EmptyStateSteps(steps: List<String>) {
    val colors = DanceTheme.colors
    Column(
        modifier = Modifier.widthIn(max = EMPTY_STEPS_MAX_WIDTH),
        verticalArrangement = Arrangement.spacedBy(18.dp),
    ) {
        // Numbers are i + 1, so steps a, b and c get circles 1, 2 and 3 in list order; an empty
        // list would leave an empty column, which DetailEmptyContent avoids by checking first.
        steps.forEachIndexed { i, text ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                // size comes before clip and background, so both apply to the same 44dp circle.
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .clip(CircleShape)
                        .background(colors.divider),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(
                        text = "${i + 1}",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.titleSmall,
                    )
                }
                Spacer(Modifier.width(16.dp))
                Text(
                    text = text,
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
        }
    }
}

/**
 * Full-viewport error body for a lazy item: the given message as the title, a fixed retry hint and
 * a primary button wired to onRetry. The column carries DETAIL_ERROR_TAG and the button
 * DETAIL_ERROR_RETRY_TAG for tests.
 */
@Composable
internal fun LazyItemScope.DetailErrorContent(
    message: String,
    onRetry: () -> Unit,
    colors: DanceColors,
) {
    Column(
        modifier = Modifier
            .fillParentMaxSize()
            .padding(horizontal = 32.dp, vertical = 24.dp)
            .testTag(DETAIL_ERROR_TAG),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The message is shown exactly as passed, so its wording comes from whatever produced the
        // error.
        Text(
            text = message,
            color = colors.textPrimary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleMedium,
        )
        Spacer(Modifier.height(10.dp))
        Text(
            text = "连上网络后点下面的按钮再试一次",
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
        Spacer(Modifier.height(24.dp))
        DancePrimaryButton(
            text = "重新加载",
            onClick = onRetry,
            modifier = Modifier.testTag(DETAIL_ERROR_RETRY_TAG),
        )
    }
}

/**
 * Same one-item LazyColumn wrapper as DetailEmptyState, here around DetailErrorContent;
 * MyDetailPane gives it weight(1f) so it fills the space under the header.
 */
@Composable
private fun DetailErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // A load error renders as its own block, distinct from an empty state.
    LazyColumn(modifier = modifier.fillMaxSize()) {
        item {
            DetailErrorContent(message, onRetry, colors)
        }
    }
}

/**
 * The section title + count row with trailing search, refresh or "全部" affordances.
 * While [searchActive], the whole row is replaced by the inline search bar.
 */
@Composable
fun DetailHeader(
    section: MySection,
    count: Int = 0,
    showRefresh: Boolean = false,
    isRefreshing: Boolean = false,
    onRefreshClick: () -> Unit = {},
    showSeeAll: Boolean = false,
    onSeeAllClick: () -> Unit = {},
    showSearch: Boolean = false,
    searchActive: Boolean = false,
    query: String = "",
    onSearchOpen: () -> Unit = {},
    onQueryChange: (String) -> Unit = {},
    onSearchClose: () -> Unit = {},
) {
    // All colours come from the theme, so the header follows whatever palette DanceTheme provides.
    val colors = DanceTheme.colors
    // The early return stops the Row below from composing at all in search mode, so neither
    // refresh nor see-all can be tapped while a query is being edited.
    if (searchActive) {
        SectionSearchBar(
            section = section, query = query,
            onQueryChange = onQueryChange, onClose = onSearchClose,
        )
        return
    }
    // The 24dp horizontal padding matches the grid's start and end content padding, so the title
    // lines up with the first column of rows.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = section.title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Black),
        )
        // A zero count hides the total: count 0 shows only the title, while count 12 shows 共 12
        // followed by the section's countUnit.
        if (count > 0) {
            Spacer(Modifier.width(14.dp))
            Text(
                text = "共 $count ${section.countUnit}",
                color = colors.textSecondary,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        // This weighted spacer pushes search, refresh and see-all to the trailing edge, whatever
        // the title's length.
        Spacer(Modifier.weight(1f))
        if (showSearch) {
            // The description sits on the tappable box and the icon's is null, so a screen reader
            // announces a single label that names the section.
            Box(
                modifier = Modifier
                    .testTag(SECTION_SEARCH_OPEN_TAG)
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
                    .clickable(role = Role.Button, onClick = onSearchOpen)
                    .sizeIn(
                        minWidth = DanceTheme.dimens.minClickHeight,
                        minHeight = DanceTheme.dimens.minClickHeight,
                    )
                    .semantics { contentDescription = "在${section.title}里搜索" },
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_search),
                    contentDescription = null,
                    modifier = Modifier.size(26.dp),
                    tint = colors.textPrimary,
                )
            }
            Spacer(Modifier.width(4.dp))
        }
        when {
            // The when shows at most one trailing control and refresh wins: if both showRefresh
            // and showSeeAll are true only refresh appears, and if neither is true nothing follows
            // the search icon.
            showRefresh -> Row(
                modifier = Modifier
                    .testTag(DETAIL_HEADER_REFRESH_TAG)
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
                    .clickable(enabled = !isRefreshing, role = Role.Button, onClick = onRefreshClick)
                    .sizeIn(minWidth = 96.dp, minHeight = DanceTheme.dimens.minClickHeight)
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // While refreshing, clickable(enabled = false) ignores taps and a small spinner
                // with a busy label replaces the plain label, so repeated taps cannot start
                // another refresh from here.
                if (isRefreshing) {
                    CircularProgressIndicator(
                        modifier = Modifier
                            .testTag(DETAIL_HEADER_REFRESH_SPINNER_TAG)
                            .size(18.dp),
                        color = colors.primary,
                        strokeWidth = 2.dp,
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(
                        text = "刷新中",
                        color = colors.textSecondary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                } else {
                    Text(
                        text = "刷新",
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }
            }
            // See-all appears only when refresh is off; the callback takes no argument here
            // because MyDetailPane binds the section when it builds the header.
            showSeeAll -> Text(
                text = "全部",
                modifier = Modifier
                    .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
                    .clickable(role = Role.Button, onClick = onSeeAllClick)
                    .sizeIn(minWidth = 96.dp, minHeight = DanceTheme.dimens.minClickHeight)
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                color = colors.textPrimary,
                style = MaterialTheme.typography.labelLarge,
            )
        }
    }
}

/**
 * The inline section search row: a filled capsule holding a search icon and the
 * query input, followed by 取消. The input takes focus on entry.
 */
@Composable
private fun SectionSearchBar(
    section: MySection,
    query: String,
    onQueryChange: (String) -> Unit,
    onClose: () -> Unit,
) {
    val colors = DanceTheme.colors
    // remember keeps one FocusRequester across recompositions, so focus is requested on the same
    // requester that is attached to the text field.
    val focusRequester = remember { FocusRequester() }
    // LaunchedEffect(Unit) runs once when the bar enters composition, so focus is taken on entry
    // but not on later recompositions; runCatching absorbs the IllegalStateException requestFocus
    // throws if the requester is not yet attached.
    LaunchedEffect(Unit) { runCatching { focusRequester.requestFocus() } }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The capsule takes the leftover width through weight(1f), leaving the cancel text its own
        // minimum width at the end.
        Row(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = DanceTheme.dimens.minClickHeight)
                .clip(RoundedCornerShape(DanceTheme.dimens.radiusMedium))
                .background(colors.bgMain)
                .padding(horizontal = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_search),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = colors.textSecondary,
            )
            Spacer(Modifier.width(10.dp))
            Box(
                modifier = Modifier.weight(1f),
                contentAlignment = Alignment.CenterStart,
            ) {
                // Placeholder drawn beneath the input while the query is empty.
                if (query.isEmpty()) {
                    // Box draws its children in order, so the placeholder sits under the text
                    // field; BasicTextField paints no background, so the placeholder stays visible
                    // until the first character is typed, and then the branch drops it.
                    Text(
                        text = "找找看${section.title}里的舞",
                        color = colors.textTertiary,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
                // The field shows the raw query and reports each edit through onQueryChange
                // without trimming; singleLine keeps the input to one line.
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focusRequester)
                        .testTag(SECTION_SEARCH_INPUT_TAG),
                    textStyle = MaterialTheme.typography.bodyLarge.copy(color = colors.textPrimary),
                    singleLine = true,
                    cursorBrush = SolidColor(colors.primary),
                )
            }
        }
        Spacer(Modifier.width(8.dp))
        // The cancel text is at least 88dp wide and the min click height tall, carries a button
        // role and calls onClose; clearing the query or leaving search mode is up to the caller.
        Text(
            text = "取消",
            modifier = Modifier
                .testTag(SECTION_SEARCH_CLOSE_TAG)
                .clip(RoundedCornerShape(DanceTheme.dimens.radiusSmall))
                .clickable(role = Role.Button, onClick = onClose)
                .sizeIn(minWidth = 88.dp, minHeight = DanceTheme.dimens.minClickHeight)
                .semantics { role = Role.Button }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            color = colors.textPrimary,
            style = MaterialTheme.typography.labelLarge,
        )
    }
}

/**
 * Full-width day heading placed above each history group; the grid gives it a full line span.
 */
@Composable
internal fun HistoryDayLabel(label: String) {
    Text(
        text = label,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp, bottom = 2.dp),
        color = DanceTheme.colors.textPrimary,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * Heading for one message group; MyDetailPane emits it only when more than one group has rows.
 */
@Composable
internal fun MessageGroupLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = 28.dp, bottom = 12.dp),
        color = DanceTheme.colors.textSecondary,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.titleSmall,
    )
}

/**
 * Detail pane for the selected [section]: a header row plus that section's rows,
 * derived from [uiState] and narrowed by the section search query.
 */
@Composable
fun MyDetailPane(
    section: MySection,
    uiState: MyUiState,
    onVideoClick: (VideoInfo) -> Unit,
    onVideoMoreClick: (VideoInfo) -> Unit,
    onDownloadEntryClick: (DownloadEntry) -> Unit,
    onPlaylistClick: (DancePlaylist) -> Unit,
    onCreatePlaylist: () -> Unit = {},
    onRetryAnnouncements: () -> Unit,
    onAnnouncementClick: (DeviceAnnouncement) -> Unit,
    onReportReceiptClick: (DeviceReportReceipt) -> Unit,
    onPersonalMessageClick: (PersonalMessage) -> Unit,
    onDeletePersonalMessage: (PersonalMessage) -> Unit = {},
    onDeleteReportReceipt: (DeviceReportReceipt) -> Unit = {},
    onDeleteAnnouncement: (DeviceAnnouncement) -> Unit = {},
    onSeeAllClick: (MySection) -> Unit,
    onRefresh: () -> Unit = {},
    onSearchOpen: () -> Unit = {},
    onQueryChange: (String) -> Unit = {},
    onSearchClose: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Each list is read only for its own section and replaced by an empty list otherwise, so the
    // emptiness test below looks at the selected section alone; ANNOUNCEMENT draws on three lists
    // at once.
    val favorites = if (section == MySection.FAVORITES) uiState.favorites else emptyList()
    val downloads = if (section == MySection.DOWNLOADS) uiState.downloads else emptyList()
    val playlists = if (section == MySection.PLAYLIST) uiState.playlists else emptyList()
    val announcements = if (section == MySection.ANNOUNCEMENT) uiState.announcements else emptyList()
    val reportReceipts = if (section == MySection.ANNOUNCEMENT) uiState.reportReceipts else emptyList()
    val personalMessages = if (section == MySection.ANNOUNCEMENT) uiState.personalMessages else emptyList()
    // The section search filters the loaded rows locally; history prefers the
    // full fetched list when one is present.
    val query = uiState.sectionQuery.trim()
    // The query is trimmed first, so a whitespace-only query counts as not searching and "  tango
    // " matches as "tango"; the header still gets the untrimmed sectionQuery so the field shows
    // exactly what was typed.
    val searching = query.isNotEmpty()
    // Playlists match by name; video rows match by title or creator.
    val visibleFavorites = if (searching) favorites.filter { it.matchesQuery(query) } else favorites
    val visiblePlaylists = if (searching) playlists.filter { it.name.contains(query, ignoreCase = true) } else playlists
    val visibleDownloads = if (searching) downloads.filter { it.video.matchesQuery(query) } else downloads
    // Without a query history shows historyRecords and never historyAll. With one it searches
    // historyAll when that has rows; for example, an empty historyAll with 30 loaded records means
    // only those 30 are searched.
    val historySource = when {
        !searching -> uiState.historyRecords
        uiState.historyAll.isNotEmpty() -> uiState.historyAll.filter { it.videoItem.matchesQuery(query) }
        else -> uiState.historyRecords.filter { it.videoItem.matchesQuery(query) }
    }
    // Grouping is given the current clock time, read again on each recomposition, and runs only
    // for HISTORY, so other sections get no day groups.
    val historyDayGroups = if (section == MySection.HISTORY) {
        groupHistoryByDay(historySource, System.currentTimeMillis())
    } else {
        emptyList()
    }
    // isEmpty is true when every visible list is empty. SETTINGS has no rows, so it always ends in
    // one of the non-grid branches below.
    val isEmpty = visibleFavorites.isEmpty() && visiblePlaylists.isEmpty() &&
        announcements.isEmpty() && reportReceipts.isEmpty() &&
        personalMessages.isEmpty() && historyDayGroups.isEmpty() && visibleDownloads.isEmpty()
    // The header and body share a Column, and each body branch takes weight(1f) so it fills all
    // the height left under the header.
    Column(modifier = modifier.fillMaxSize()) {
        // The header count is the section's own full total, never the filtered list.
        val count = when (section) {
            MySection.FAVORITES -> uiState.favorites.size
            MySection.DOWNLOADS -> uiState.downloads.size
            MySection.HISTORY -> uiState.historyTotal
            MySection.PLAYLIST -> uiState.playlists.size
            // ANNOUNCEMENT adds up the three totals, so 3 announcements, 2 receipts and 1 personal
            // message give a header count of 6 even when fewer rows were loaded.
            MySection.ANNOUNCEMENT -> uiState.announcementTotal + uiState.reportReceiptTotal + uiState.personalMessageTotal
            MySection.SETTINGS -> 0
        }
        // Refresh and search use the same membership test, computed with enableDownload = true, so
        // both controls appear or disappear together for a section.
        val showRefresh = section in MySection.contentSections(enableDownload = true)
        val showSearch = section in MySection.contentSections(enableDownload = true)
        // Messages hold only a summary when a total exceeds what was loaded.
        val showSeeAll = !isEmpty &&
            section == MySection.ANNOUNCEMENT &&
            (
                uiState.announcementTotal > uiState.announcements.size ||
                    uiState.reportReceiptTotal > uiState.reportReceipts.size
                )
        // See-all needs a non-empty message section whose announcement or receipt total exceeds
        // the loaded count; personal message totals play no part. For example, 12 announcements
        // with 10 loaded shows it. isRefreshing follows uiState.isLoading, and the section is
        // bound into the see-all callback here.
        DetailHeader(
            section = section, count = count,
            showRefresh = showRefresh, isRefreshing = uiState.isLoading, onRefreshClick = onRefresh,
            showSeeAll = showSeeAll, onSeeAllClick = { onSeeAllClick(section) },
            showSearch = showSearch, searchActive = uiState.searchActive,
            query = uiState.sectionQuery, onSearchOpen = onSearchOpen,
            onQueryChange = onQueryChange, onSearchClose = onSearchClose,
        )
        // The error block is shown only when both message loads failed; a single
        // failure surfaces as a footer hint on the empty state.
        val bothFailed = uiState.announcementsError != null && uiState.reportReceiptsError != null
        // Only ANNOUNCEMENT can produce a section error, and the block shows the announcement
        // error's text even though both loads failed.
        val sectionError = if (section == MySection.ANNOUNCEMENT && bothFailed) {
            uiState.announcementsError
        } else {
            null
        }
        // partialFailure is the case where exactly one of the two errors is set; it only affects
        // the empty state's footer hint.
        val partialFailure = section == MySection.ANNOUNCEMENT && !bothFailed &&
            (uiState.announcementsError != null || uiState.reportReceiptsError != null)
        // Branch order matters. A full failure with no rows comes before a search miss, which
        // comes before the plain empty state, and any visible row leads to the grid, so an error
        // never hides rows that did load.
        when {
            isEmpty && sectionError != null -> DetailErrorState(
                message = sectionError,
                onRetry = onRetryAnnouncements,
                modifier = Modifier.weight(1f),
            )
            // A search that matched nothing reads differently from a genuinely empty section.
            isEmpty && searching -> DetailSearchEmptyState(
                section = section,
                query = query,
                modifier = Modifier.weight(1f),
            )
            // The empty-state action button only renders for PLAYLIST (see emptyActionLabel),
            // where it calls onCreatePlaylist.
            isEmpty -> DetailEmptyState(
                section = section, guestLocked = uiState.guestLocked,
                onActionClick = {
                    when (section) {
                        MySection.PLAYLIST -> onCreatePlaylist()
                        else -> onSeeAllClick(section)
                    }
                },
                modifier = Modifier.weight(1f),
                footerHint = if (partialFailure) "还有一部分消息没能加载出来，下拉刷新试试" else null,
            )
            else -> LazyVerticalGrid(
                columns = GridCells.Adaptive(DETAIL_CARD_MIN_WIDTH),
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentPadding = PaddingValues(start = 24.dp, end = 24.dp, bottom = 24.dp),
                verticalArrangement = if (section == MySection.ANNOUNCEMENT) Arrangement.spacedBy(0.dp) else Arrangement.spacedBy(16.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
            ) {
                // Columns come from GridCells.Adaptive(DETAIL_CARD_MIN_WIDTH) with 16dp spacing.
                // In a 600dp pane the 24dp side padding leaves 552dp, and (552 + 16) / (260 + 16)
                // rounds down to 2 columns of 268dp each. Headings and message rows span
                // maxLineSpan, so each takes a whole line whatever the column count, and
                // ANNOUNCEMENT uses zero vertical spacing so its rows sit flush.
                when (section) {
                    MySection.HISTORY ->
                        for (day in historyDayGroups) {
                            // Day headings are keyed by label and records by id. Lazy keys must be
                            // unique across the whole grid, so labels must differ between groups
                            // and a record id must not repeat across days.
                            item(key = "day-${day.label}", span = { GridItemSpan(maxLineSpan) }) {
                                HistoryDayLabel(day.label)
                            }
                            // Records fill the columns under their heading, and the next heading's
                            // full-line span always starts a fresh line.
                            items(day.records, key = { it.id }) { record ->
                                VideoRowPlaceholder(record.videoItem, onVideoClick, onVideoMoreClick)
                            }
                        }
                    MySection.PLAYLIST -> {
                        // The create card is always the first cell of the playlist grid.
                        item(key = "playlist-create") {
                            CreatePlaylistCard(onClick = onCreatePlaylist)
                        }
                        // The grid is reached only with at least one visible playlist, so a search
                        // that filters out every playlist shows the search-miss block and no
                        // create card.
                        items(visiblePlaylists, key = { it.id }) { playlist ->
                            PlaylistRowPlaceholder(playlist, onPlaylistClick)
                        }
                    }
                    // Groups render in a fixed order: personal messages, then report receipts,
                    // then announcements, with every row spanning the full line.
                    MySection.ANNOUNCEMENT -> {
                        // Label the groups only when more than one of them is non-empty.
                        val groupCount = listOf(
                            personalMessages.isNotEmpty(),
                            reportReceipts.isNotEmpty(),
                            announcements.isNotEmpty(),
                        ).count { it }
                        // For example, 2 personal messages, no receipts and 3 announcements give
                        // groupCount 2, so the personal and announcement labels show and the
                        // receipt label is skipped; with a single non-empty group no labels
                        // render.
                        val showGroupLabels = groupCount > 1
                        if (personalMessages.isNotEmpty()) {
                            if (showGroupLabels) {
                                item(key = "personal-label", span = { GridItemSpan(maxLineSpan) }) {
                                    MessageGroupLabel("个人消息")
                                }
                            }
                            items(
                                personalMessages,
                                key = { it.id },
                                span = { GridItemSpan(maxLineSpan) },
                            ) { message ->
                                PersonalMessageRow(
                                    message,
                                    onClick = { onPersonalMessageClick(message) },
                                    onDelete = { onDeletePersonalMessage(message) },
                                )
                            }
                        }
                        if (showGroupLabels && reportReceipts.isNotEmpty()) {
                            item(key = "receipt-label", span = { GridItemSpan(maxLineSpan) }) {
                                MessageGroupLabel("举报回执")
                            }
                        }
                        // Receipts render whether or not labels are shown; an empty list adds no
                        // items.
                        items(
                            reportReceipts,
                            key = { it.id },
                            span = { GridItemSpan(maxLineSpan) },
                        ) { receipt ->
                            ReportReceiptRow(
                                receipt,
                                onClick = { onReportReceiptClick(receipt) },
                                onDelete = { onDeleteReportReceipt(receipt) },
                            )
                        }
                        // Shows how many receipts remain unloaded: a total of 25 with 20 loaded
                        // reads 还有 5 条回执未加载, while a total at or below the loaded count adds
                        // nothing.
                        if (uiState.reportReceiptTotal > reportReceipts.size) {
                            item(key = "receipt-truncated", span = { GridItemSpan(maxLineSpan) }) {
                                Text(
                                    "还有 ${uiState.reportReceiptTotal - reportReceipts.size} 条回执未加载",
                                    modifier = Modifier.testTag(RECEIPT_TRUNCATED_TAG),
                                )
                            }
                        }
                        // The inline receipt failure line appears only when no receipts loaded and
                        // their load reported an error, so a one-sided failure shows up here while
                        // other groups still have rows.
                        if (reportReceipts.isEmpty() && uiState.reportReceiptsError != null) {
                            item(key = "receipt-error", span = { GridItemSpan(maxLineSpan) }) {
                                Text("回执加载失败", modifier = Modifier.testTag(RECEIPT_ERROR_TAG))
                            }
                        }
                        if (showGroupLabels && announcements.isNotEmpty()) {
                            item(key = "announcement-label", span = { GridItemSpan(maxLineSpan) }) {
                                MessageGroupLabel("公告")
                            }
                        }
                        items(
                            announcements,
                            key = { it.id },
                            span = { GridItemSpan(maxLineSpan) },
                        ) { announcement ->
                            AnnouncementRow(
                                announcement,
                                onClick = { onAnnouncementClick(announcement) },
                                onDelete = { onDeleteAnnouncement(announcement) },
                            )
                        }
                        // The same remaining-count note for announcements; for example, a total of
                        // 8 with 8 loaded adds nothing.
                        if (uiState.announcementTotal > announcements.size) {
                            item(span = { GridItemSpan(maxLineSpan) }) {
                                Text(
                                    "还有 ${uiState.announcementTotal - announcements.size} 条公告未加载",
                                    modifier = Modifier.testTag(ANNOUNCEMENT_TRUNCATED_TAG),
                                )
                            }
                        }
                    }
                    MySection.FAVORITES -> items(visibleFavorites, key = { it.id }) { video ->
                        VideoRowPlaceholder(video, onVideoClick, onVideoMoreClick)
                    }
                    // Downloads are keyed by the wrapped video's id, so each video should appear
                    // in at most one entry.
                    MySection.DOWNLOADS -> items(visibleDownloads, key = { it.video.id }) { entry ->
                        DownloadRowPlaceholder(entry, onDownloadEntryClick, onVideoMoreClick)
                    }
                    // SETTINGS always counts as empty, so the grid never holds it; this branch
                    // keeps every section covered.
                    MySection.SETTINGS -> Unit
                }
            }
        }
    }
}

/**
 * Personal message row: a bold one-line title with an unread badge, an optional one-line preview,
 * then the date, a delete text and a detail hint. Unlike AnnouncementRow the title stays bold once
 * read, and the content is cut to one line instead of being shown whole.
 */
@Composable
internal fun PersonalMessageRow(
    message: PersonalMessage,
    onClick: () -> Unit,
    onDelete: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(role = Role.Button, onClick = onClick)
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .messageRowDivider()
            .padding(vertical = MessageRowStyle.verticalPadding),
    ) {
        // The title takes weight 1f and a single line, so the unread badge always fits beside it.
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = message.title,
                modifier = Modifier.weight(1f),
                color = colors.textPrimary,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.titleSmall,
            )
            if (!message.isRead) {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "未读",
                    modifier = Modifier
                        .clip(RoundedCornerShape(DanceTheme.dimens.vipBadgeCorner))
                        .background(colors.divider)
                        .padding(horizontal = 10.dp, vertical = 4.dp),
                    color = colors.textPrimary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
        // Blank content, such as only spaces, drops both the spacer and the preview, so the date
        // row follows the title directly.
        if (message.content.isNotBlank()) {
            Spacer(Modifier.height(8.dp))
            // remember keyed on content reruns CommentEmojiRenderer.toDisplayText only when the
            // content string changes, not on every recomposition.
            val displayText = remember(message.content) {
                CommentEmojiRenderer.toDisplayText(message.content)
            }
            Text(
                text = displayText,
                color = colors.textSecondary,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = message.createdAt.take(ANNOUNCEMENT_DATE_LENGTH),
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            // The delete text and the detail hint sit together at the end; only the delete text
            // has its own click target, and a tap on the hint falls to the row's onClick.
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "删除",
                    modifier = Modifier
                        .clickable(role = Role.Button, onClick = onDelete)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
                Spacer(Modifier.width(16.dp))
                Text(
                    text = "点这条看详情",
                    color = colors.primary,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelSmall,
                )
            }
        }
    }
}

/**
 * Report receipt row: a bold two-line title, then the date, a delete text and, for navigable
 * receipts, a hint. A tap on the row reaches onClick only when isNavigable is true; the delete
 * text stays clickable either way.
 */
@Composable
internal fun ReportReceiptRow(
    receipt: DeviceReportReceipt,
    onClick: () -> Unit,
    onDelete: () -> Unit = {},
) {
    val colors = DanceTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            // Only receipts that lead somewhere are clickable.
            .then(
                if (receipt.isNavigable) {
                    Modifier.clickable(role = Role.Button, onClick = onClick)
                } else {
                    // The bare Modifier adds nothing, leaving the column without a click target.
                    Modifier
                },
            )
            .heightIn(min = DanceTheme.dimens.minClickHeight)
            .messageRowDivider()
            .padding(vertical = MessageRowStyle.verticalPadding),
    ) {
        Text(
            text = receipt.title,
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(8.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = receipt.createdAt.take(ANNOUNCEMENT_DATE_LENGTH),
                color = colors.textSecondary,
                style = MaterialTheme.typography.labelSmall,
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "删除",
                    modifier = Modifier
                        .clickable(role = Role.Button, onClick = onDelete)
                        .padding(horizontal = 8.dp, vertical = 4.dp),
                    color = colors.textTertiary,
                    style = MaterialTheme.typography.labelMedium,
                )
                // The hint uses the same isNavigable test as the row's click, so it appears only
                // when a tap on the row does something.
                if (receipt.isNavigable) {
                    Spacer(Modifier.width(16.dp))
                    Text(
                        text = "点这条回到那支舞",
                        color = colors.primary,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/** The miss state for a section whose rows the search query filtered out. */
@Composable
private fun DetailSearchEmptyState(
    section: MySection,
    query: String,
    modifier: Modifier = Modifier,
) {
    val colors = DanceTheme.colors
    // This block sits in a plain Column, not a lazy list, and is not centred vertically: it stays
    // near the top under 48dp of padding. The query it shows is the trimmed one from MyDetailPane.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 48.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(
            text = "「$query」没找到",
            color = colors.textPrimary,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall,
        )
        Spacer(Modifier.height(12.dp))
        Text(
            text = "这里只找${section.title}里的舞。换个词再试试，或者取消搜索看全部",
            color = colors.textSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyLarge,
        )
    }
}

/**
 * Empty-state action label for each section. Only PLAYLIST has one, so every other empty section
 * shows no action button.
 */
private val MySection.emptyActionLabel: String?
    get() = when (this) {
        MySection.PLAYLIST -> "去排一个舞单"
        else -> null
    }

/** Video rows match on title or creator name: a case-insensitive substring match. */
private fun VideoInfo.matchesQuery(query: String): Boolean =
    title.contains(query, ignoreCase = true) ||
        (creator?.name ?: "").contains(query, ignoreCase = true)
