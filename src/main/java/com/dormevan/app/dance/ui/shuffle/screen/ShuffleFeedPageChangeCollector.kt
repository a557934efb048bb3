/*
 * Forwards each collected page index to the view model's onPageChanged.
 */
package com.dormevan.app.dance.ui.shuffle.screen

import kotlinx.coroutines.flow.FlowCollector

private fun ShuffleFeedPageChangeCollector(viewModel: ShuffleFeedViewModel): FlowCollector<Int> =
    FlowCollector { page -> viewModel.onPageChanged(page) }
