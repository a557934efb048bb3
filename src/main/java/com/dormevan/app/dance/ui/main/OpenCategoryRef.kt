/*
 * Adapts MainViewModel.openCategory into a two-string function value, passing arguments in order.
 */
package com.dormevan.app.dance.ui.main

internal class OpenCategoryRef(private val receiver: MainViewModel) : (String, String) -> Unit {
    override operator fun invoke(p1: String, p2: String) = receiver.openCategory(p1, p2)
}
