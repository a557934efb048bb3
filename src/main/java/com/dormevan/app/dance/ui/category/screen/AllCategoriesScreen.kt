/*
 * Draws the all-categories page from a category list supplied by the caller, so the page keeps no
 * state of its own. An optional top bar comes first, then exactly one body: a spinner, an
 * empty-state hint, or a full-scale tile grid inside a scrolling list. Each MainTab is turned into
 * a CategoryEntryItem for the grid, and a tapped tile is handed back to the caller as its id and
 * name.
 */
package com.dormevan.app.dance.ui.category.screen

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.dormevan.app.dance.R
import com.dormevan.app.dance.ui.compose.component.DanceTopBar
import com.dormevan.app.dance.ui.compose.component.EmptyState
import com.dormevan.app.dance.ui.compose.theme.DanceTheme
import com.dormevan.app.dance.ui.home.screen.CategoryEntryItem
import com.dormevan.app.dance.ui.home.screen.CategoryTileGrid
import com.dormevan.app.dance.ui.home.screen.CategoryTileScale
import com.dormevan.app.dance.ui.home.screen.categoryTileImage
import com.dormevan.app.dance.ui.main.MainTab

/**
 * 「全部分类」子页：标题 + 全量分类缩略图宫格；无自有状态（分类数据经参透传）。
 *
 * 复用 [CategoryTileGrid]（[CategoryTileScale.Full] 整屏宫格）。
 * 点击一个分类 → [onCategoryClick]（id, name）。
 *
 * [onBack] null = 不画自带顶栏；非 null = 画带返回钮的顶栏。
 */
const val ALL_CATEGORIES_TAG = "all_categories_screen"

/**
 * The when picks its branch in order, and isLoading only matters while the list is empty: empty
 * and loading gives the spinner, empty and not loading gives the empty state, and three categories
 * with isLoading true still show the grid.
 */
@Composable
fun AllCategoriesScreen(
    categories: List<MainTab>,
    onCategoryClick: (id: String, name: String) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
    onBack: (() -> Unit)? = null,
) {
    // Theme colors are read once here and used for both the page background and the spinner.
    val colors = DanceTheme.colors
    // The caller's modifier is applied first, then full size, background and the test tag, so
    // tests can find the whole page by ALL_CATEGORIES_TAG.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(colors.bgMain)
            .testTag(ALL_CATEGORIES_TAG),
    ) {
        // The bar's title is fixed text, and its back action is the caller's onBack lambda itself.
        onBack?.let { DanceTopBar(title = "全部分类", onBack = it) } // 仅 onBack 非 null 时画自带顶栏
        when {
            // 空 + 加载中 → 转圈占位（不画空白 EmptyState 闪一下）。
            categories.isEmpty() && isLoading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The spinner uses the theme's primary color so it matches the rest of the page.
                CircularProgressIndicator(color = colors.primary)
            }
            // 空 + 加载结束 → 空态引导。
            categories.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The page has no reload action of its own, so the hint sends the user back to
                // reload on the previous page.
                EmptyState(
                    title = "暂时没有取到分类",
                    subtitle = "请回到上一页，点顶部的重新加载再试一次",
                    icon = painterResource(R.drawable.ic_music_note),
                )
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // The whole grid sits in one lazy item, so the LazyColumn supplies scrolling,
                // padding and spacing rather than composing tiles one by one.
                item {
                    // Only id and name are copied from each MainTab, and the list is rebuilt each
                    // time this item recomposes.
                    val items = categories.map { CategoryEntryItem(it.id, it.name) }
                    // When a tile is clicked, the grid's entry is split back into the id and name
                    // that onCategoryClick expects.
                    CategoryTileGrid(
                        categories = items,
                        tileImage = { categoryTileImage(it) },
                        scale = CategoryTileScale.Full,
                        onCategoryClick = { onCategoryClick(it.id, it.name) },
                    )
                }
            }
        }
    }
}
