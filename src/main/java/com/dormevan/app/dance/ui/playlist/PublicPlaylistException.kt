/*
 * Carries a playlist error message and an optional code; any code except the unavailable one,
 * including null, counts as retryable.
 */
package com.dormevan.app.dance.ui.playlist

/** 公共歌单业务异常（携带可选错误码）。 */
class PublicPlaylistException(
    message: String,
    val code: Int? = null,
    cause: Throwable? = null,
) : Exception(message, cause) {
    val retryable: Boolean get() = code != CODE_PLAYLIST_UNAVAILABLE

    companion object {
        const val CODE_PLAYLIST_UNAVAILABLE = 6003
    }
}
