package com.dormevan.app.dance.ui.my.screen

/** Content type lookup that gives no type for any item. */
object MyDetailPaneEmpty6 : (Any?) -> Nothing? {
    /**
     * The item is ignored, so every item gets the same null type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
