/*
 * Unpacks a CategoryEntryItem into its id and name and forwards them to
 * MainViewModel.openCategory.
 */
package com.dormevan.app.dance.ui.main

import com.dormevan.app.dance.ui.home.screen.CategoryEntryItem

internal class OpenCategoryHandler(private val viewModel: MainViewModel) : (CategoryEntryItem) -> Unit {
    override operator fun invoke(category: CategoryEntryItem) = viewModel.openCategory(category.id, category.name)
}
