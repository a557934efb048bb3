package com.dormevan.app.dance.ui.search.screen

/** Test tags of the search result content. */
object SearchTagConstants {
    const val REQUEST_CONTENT_BUTTON = "search_request_content"
}
