/*
 * Fetches public playlists from the API, either one by id or one page of them, and returns the
 * outcome as a Result. Each call runs the blocking Retrofit execute on the IO dispatcher. An HTTP
 * failure, a missing body, an unsuccessful envelope or null data counts as an error. Every failure
 * becomes a PublicPlaylistException.
 */
package com.dormevan.app.dance.ui.playlist

import com.dormevan.app.dance.model.kt.PublicPlaylistDetail
import com.dormevan.app.dance.model.kt.PublicPlaylistListData
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The service defaults to the shared RetrofitClient instance, and callers may pass their own
 * ApiService.
 */
open class PublicPlaylistRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService
) {

    open suspend fun getPublicPlaylist(playlistId: String): Result<PublicPlaylistDetail> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.getPublicPlaylist(playlistId).execute()
            val body = response.body()
            // For example, HTTP 200 with isSuccess false and a blank msg throws the default
            // message along with the body's code.
            if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                throw PublicPlaylistException(
                    message = body?.msg?.takeIf { it.isNotBlank() } ?: DEFAULT_ERROR_MESSAGE,
                    code = body?.code
                )
            }
            body.data
        }.recoverCatching { throwable ->
            throw if (throwable is PublicPlaylistException) {
                throwable
            } else {
                // Other exceptions keep their cause but get the default message and no code.
                PublicPlaylistException(DEFAULT_ERROR_MESSAGE, cause = throwable)
            }
        }
    }

    /**
     * The page and pageSize values reach the server unchanged.
     */
    open suspend fun getPublicPlaylists(
        page: Int = 1,
        pageSize: Int = 10
    ): Result<PublicPlaylistListData> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.listPublicPlaylists(page, pageSize).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                throw PublicPlaylistException(
                    message = body?.msg?.takeIf { it.isNotBlank() } ?: DEFAULT_ERROR_MESSAGE,
                    code = body?.code
                )
            }
            body.data
        }.recoverCatching { throwable ->
            throw if (throwable is PublicPlaylistException) {
                throwable
            } else {
                PublicPlaylistException(DEFAULT_ERROR_MESSAGE, cause = throwable)
            }
        }
    }

    companion object {
        const val DEFAULT_ERROR_MESSAGE = "这套舞单没打开，网络好像不太好"
    }
}
