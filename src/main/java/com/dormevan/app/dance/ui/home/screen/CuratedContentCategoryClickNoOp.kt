/*
 * Click handler for a category entry that ignores the clicked item.
 */
package com.dormevan.app.dance.ui.home.screen

private class CuratedContentCategoryClickNoOp : (CategoryEntryItem) -> Unit {
    override fun invoke(it: CategoryEntryItem) {
        // no-op
    }
}
