/*
 * Click handler that passes its fixed section to the section click callback when invoked.
 */
package com.dormevan.app.dance.ui.my.screen

private class MySidebarSectionClickSecond(
    private val onSectionClick: (MySection) -> Unit,
    private val section: MySection,
) : () -> Unit {
    override fun invoke() {
        this.onSectionClick(section)
    }
}
