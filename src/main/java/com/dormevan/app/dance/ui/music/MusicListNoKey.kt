package com.dormevan.app.dance.ui.music

// Default content type for grid items: every item reports no type.
internal object MusicListNoKey : (Any?) -> Nothing? {
    /**
     * A null type for every item puts all items in one reuse pool.
     */
    override fun invoke(item: Any?): Nothing? = null
}
