/*
 * Lays out category entries as a grid of clickable tiles whose rows are cut by the column count of
 * the chosen CategoryTileScale. Each tile stacks an optional picture, a dark gradient scrim and
 * the category name, in that order. The scale enum feeds every visual choice here: columns, aspect
 * ratio, minimum height, scrim stops and title style. The caller supplies both the image lookup
 * and the click handler, so the grid holds no state of its own.
 */
package com.dormevan.app.dance.ui.home.screen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import image.ClipArtImage

/** 分类宫格间距。 */
val TileGap = 12.dp

/**
 * 分类磁贴宫格：每个分类渲染为一个磁贴（有图像时显示 [tileImage] 的结果）与分类名，
 * 按固定列数分块切行。
 *
 * @param categories 要渲染的磁贴；为空时不渲染任何内容。
 * @param tileImage 给某磁贴解析预览图的图像解析器；返回 null 则不显示图像。
 * @param scale [CategoryTileScale.Compact] 一行两个磁贴；[CategoryTileScale.Full] 一行三个磁贴。
 */
@Composable
fun CategoryTileGrid(
    categories: List<CategoryEntryItem>,
    tileImage: (CategoryEntryItem) -> Any?,
    modifier: Modifier = Modifier,
    scale: CategoryTileScale = CategoryTileScale.Compact,
    onCategoryClick: (CategoryEntryItem) -> Unit = {},
) {
    // Returning early emits no Column at all, so the home_tile_grid test tag is absent when the
    // list is empty.
    if (categories.isEmpty()) return
    // For example, five categories at Full (3 columns) chunk into rows of 3 and 2.
    val columns = scale.columns
    // Vertical spacedBy puts one TileGap between rows only, never above the first or below the
    // last.
    Column(
        modifier = modifier.fillMaxWidth().testTag("home_tile_grid"),
        verticalArrangement = Arrangement.spacedBy(TileGap),
    ) {
        categories.chunked(columns).forEach { rowItems ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(TileGap),
            ) {
                // tileImage runs once per tile on each recomposition of the row, and weight(1f)
                // gives every tile an equal share of the width left after the gaps.
                rowItems.forEach { item ->
                    CategoryTile(
                        item = item,
                        image = tileImage(item),
                        scale = scale,
                        onClick = onCategoryClick,
                        modifier = Modifier.weight(1f),
                    )
                }
                // 末行不足 `columns` 个磁贴时用等权 Spacer 补位。
                repeat(columns - rowItems.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/**
 * 单个分类磁贴——按 [CategoryTileScale.aspectRatio] 与最小高度铺开，内含可选的预览图、
 * 渐变叠层与分类名（[titleStyle]）。
 */
@Suppress("DesignToken") // aspectRatio/shape are local presentation values.
@Composable
private fun CategoryTile(
    item: CategoryEntryItem,
    image: Any?,
    scale: CategoryTileScale,
    onClick: (CategoryEntryItem) -> Unit,
    modifier: Modifier = Modifier,
) {
    // bgCard shows through wherever no image is drawn, including tiles whose resolver returned
    // null.
    val colors = DanceTheme.colors
    val shape = RoundedCornerShape(12.dp)
    // Width comes from the row weight and height from the aspect ratio, so a 300dp-wide Full tile
    // at 2.0 is 150dp tall; clip precedes background and clickable so both the fill and the press
    // feedback follow the rounded corners.
    Box(
        modifier = modifier
            .aspectRatio(scale.aspectRatio)
            .sizeIn(minHeight = scale.minHeight)
            .clip(shape)
            .background(colors.bgCard)
            .clickable { onClick(item) }
            .testTag("home_tile_${item.id}"),
    ) {
        // Box children draw in declaration order, so the image sits beneath the scrim and the
        // title.
        if (image != null) ClipArtImage(image, Modifier.fillMaxSize())
        // 渐变叠层——让分类名在任意图像上可读。
        Box(
            Modifier.fillMaxSize().background(
                Brush.verticalGradient(*scale.scrimStops),
            ),
        )
        // Drawn last, the name sits above the scrim; long names wrap to two lines, then end in an
        // ellipsis.
        Text(
            item.name,
            modifier = Modifier.align(Alignment.CenterStart).padding(horizontal = 20.dp, vertical = 12.dp),
            color = Color.White,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = scale.titleStyle().copy(
                fontWeight = FontWeight.Bold,
                shadow = Shadow(Color(0xCC000000), Offset(0f, 2f), 8f),
            ),
        )
    }
}

/**
 * 磁贴叠层的渐变停靠点：Compact 在 0.5 处过渡，Full 在 0.65 处过渡。
 */
@Suppress("DesignToken") // gradient stops are overlay presentation values.
val CategoryTileScale.scrimStops: Array<Pair<Float, Color>>
    get() = when (this) {
        // verticalGradient maps these stops from the tile's top edge (0f) to its bottom edge (1f),
        // and the array is spread into its vararg.
        CategoryTileScale.Compact -> arrayOf(
            0f to Color(0xF2000000),
            0.5f to Color(0x8C000000),
            1f to Color(0x26000000),
        )
        // Full's middle stop sits lower than Compact's, so its mid-tone band covers more of the
        // taller tile.
        CategoryTileScale.Full -> arrayOf(
            0f to Color(0xF7000000),
            0.65f to Color(0xB8000000),
            1f to Color(0x38000000),
        )
    }

// Compact 用 titleSmall；Full 用字号放大 1.2 倍的 titleLarge。
@Composable
fun CategoryTileScale.titleStyle(): TextStyle =
    when (this) {
        // Compact takes the theme's titleSmall unchanged.
        CategoryTileScale.Compact -> MaterialTheme.typography.titleSmall
        // Only the size is scaled, so a 22.sp titleLarge becomes 26.4.sp while keeping its other
        // style values.
        CategoryTileScale.Full -> MaterialTheme.typography.titleLarge.let { it.copy(fontSize = it.fontSize * 1.2f) }
    }
