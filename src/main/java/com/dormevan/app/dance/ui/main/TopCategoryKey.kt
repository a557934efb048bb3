/*
 * Keys each tab by stableKey and ignores its index, so a key stays with its tab when positions
 * shift.
 */
package com.dormevan.app.dance.ui.main

private object TopCategoryKey : (Int, MainTab) -> Any {
    override fun invoke(index: Int, tab: MainTab): Any = tab.stableKey
}
