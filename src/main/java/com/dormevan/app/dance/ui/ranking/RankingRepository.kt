/*
 * Fetches ranking data through ApiService on the IO dispatcher and returns it as a Result. Failed
 * HTTP responses, null bodies, unsuccessful payloads, missing data and thrown errors all end as a
 * failure holding a RankingException. The list overload of getBoards runs getBoard calls in
 * parallel.
 */
package com.dormevan.app.dance.ui.ranking

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.kt.RankingBoard
import com.dormevan.app.dance.model.kt.RankingBoardData
import com.dormevan.app.dance.model.kt.RankingCatalog
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

class RankingRepository(
    private val apiService: ApiService = RetrofitClient.getInstance().apiService
) {

    /**
     * execute() blocks, so it runs inside withContext(Dispatchers.IO). A null limit is passed
     * straight to the API call.
     */
    suspend fun getBoard(boardId: String, limit: Int? = null): Result<RankingBoardData> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.getRankingBoard(boardId, limit).execute()
            val body = response.body()
            // Any of the four checks failing throws, with the server's msg taking priority over
            // the default text; for example, HTTP 200 with isSuccess false and msg "x" gives a
            // failure whose message is "x".
            if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                throw RankingException(body?.msg ?: "榜单加载失败")
            }
            body.data
        }.recoverCatching { e ->
            throw if (e is RankingException) e else RankingException("榜单加载失败", e)
        }
    }

    suspend fun getBoards(scope: String? = null): Result<RankingCatalog> = withContext(Dispatchers.IO) {
        runCatching {
            val response = apiService.getRankingBoards(scope).execute()
            val body = response.body()
            if (!response.isSuccessful || body == null || !body.isSuccess || body.data == null) {
                throw RankingException(body?.msg ?: "榜单加载失败")
            }
            body.data
        }.recoverCatching { e ->
            throw if (e is RankingException) e else RankingException("榜单加载失败", e)
        }
    }

    // Loads all boards in parallel; boards that fail to load are skipped.
    suspend fun getBoards(boards: List<RankingBoard>, limit: Int): List<RankingBoardData> = coroutineScope {
        // Boards with a null id are dropped before any request is made; output keeps input order,
        // and the list can be empty if every load fails.
        boards.mapNotNull { it.id }
            .map { boardId -> async { getBoard(boardId, limit).getOrNull() } }
            .mapNotNull { deferred -> deferred.await() }
    }

    /**
     * Carries the underlying error as its cause when recoverCatching wraps a non-RankingException
     * failure.
     */
    class RankingException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
}
