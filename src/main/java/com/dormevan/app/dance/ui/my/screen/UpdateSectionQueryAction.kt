/*
 * A callback that passes the typed section query to the view model's updateSectionQuery.
 */
package com.dormevan.app.dance.ui.my.screen

internal class UpdateSectionQueryAction(private val viewModel: MyViewModel) : (String) -> Unit {
    override fun invoke(it: String) = viewModel.updateSectionQuery(it)
}
