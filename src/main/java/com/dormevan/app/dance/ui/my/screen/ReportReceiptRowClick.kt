/*
 * A single stateless instance; calling it has no effect and returns Unit.
 */
package com.dormevan.app.dance.ui.my.screen

/**
 * ReportReceiptRow 的空操作回调。
 */
internal object ReportReceiptRowClick : () -> Unit {
    override fun invoke() {}
}
