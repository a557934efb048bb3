package com.dormevan.app.dance.analytics

/** Result of a single config fetch. */
sealed class FetchResult {
    /**
     * [etag] belongs to [eventsRaw]; send it as currentEtag next time.
     */
    data class Success(val etag: String, val eventsRaw: String) : FetchResult()

    /** The configuration is unchanged. */
    object NotModified : FetchResult()

    /** The fetch failed; [reason] describes why. */
    data class Failure(val reason: String) : FetchResult()
}
