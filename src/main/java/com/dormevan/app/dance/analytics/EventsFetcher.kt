package com.dormevan.app.dance.analytics

/**
 * Fetches the analytics events configuration for the given current ETag.
 */
interface EventsFetcher {
    /**
     * Sending the held ETag allows NotModified instead of a full body.
     */
    fun fetch(currentEtag: String): FetchResult
}
