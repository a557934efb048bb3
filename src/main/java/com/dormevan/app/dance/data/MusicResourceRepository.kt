/*
 * Fetches music resources through injectable page and detail loaders on the IO dispatcher and
 * returns Result values. loadAll requests pages starting at 1, merges each page by id into an
 * insertion-ordered map and passes a snapshot to the caller after every page. loadDetail fetches a
 * single resource.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.model.kt.MusicResourceListData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 纯音乐资源仓库。
 *
 * [loadAll] 通过 [MusicPageLoader] 批量拉取整份列表；
 * [loadDetail] 通过 [MusicDetailLoader] 拉取指定资源的完整字段。
 */
class MusicResourceRepository(
    private val pageLoader: MusicPageLoader = RetrofitMusicPageLoader(),
    private val detailLoader: MusicDetailLoader = RetrofitMusicDetailLoader(),
) {

    class MusicResourceException(message: String, cause: Throwable? = null) :
        RuntimeException(message, cause)

    /**
     * 通过 [pageLoader] 批量拉取全量纯音乐资源，返回扁平的 [MusicResourceInfo] 列表。
     *
     * 分页：翻第 N 页，直到返回条数 < [PAGE_SIZE] 或返回空列表时停止。
     * 每取得一页，就以累计结果回调一次 [onBatch]。
     *
     * 跨页汇总时按 id 去重，保留首次出现的条目。
     *
     * 第 1 页失败时返回失败；之后的页失败时保留已取得的结果。
     * 最多只拉 [MAX_PAGES] 页，抵达上限时记录警告并返回已累积的结果。
     */
    suspend fun loadAll(
        onBatch: ((List<MusicResourceInfo>) -> Unit)? = null,
    ): Result<List<MusicResourceInfo>> = withContext(Dispatchers.IO) {
        // 使用 LinkedHashMap 保持首次出现的插入顺序。
        val accumulated = LinkedHashMap<String, MusicResourceInfo>()
        var page = 1
        while (page <= MAX_PAGES) {
            val pageResult = pageLoader.load(page, PAGE_SIZE)
            if (pageResult.isFailure) {
                val error = pageResult.exceptionOrNull()
                    ?: MusicResourceException("纯音乐列表加载失败")
                // A first-page failure gives no partial data, so the whole call fails; later
                // failures fall through to success with what was gathered.
                if (page == 1) return@withContext Result.failure(error)
                android.util.Log.w(TAG, "第 $page 页加载失败，保留已取得的 ${accumulated.size} 首", error)
                break
            }
            val list = (pageResult.getOrThrow() as MusicResourceListData).list
            if (list.isEmpty()) break
            // putIfAbsent keeps the earlier entry and its position when a later page repeats an
            // id.
            list.forEach { accumulated.putIfAbsent(it.id, it) }
            // A fresh list is passed each time, so a caller holding an earlier snapshot does not
            // see it grow.
            onBatch?.invoke(accumulated.values.toList())
            // With PAGE_SIZE 100, pages of 100, 100 and 37 items make three loader calls, three
            // callbacks and up to 237 results.
            if (list.size < PAGE_SIZE) break
            page += 1
        }
        /**
         * Page passes MAX_PAGES only when page 20 came back full; every break leaves page at 20 or
         * below.
         */
        if (page > MAX_PAGES) {
            android.util.Log.w(TAG, "纯音乐分页触及 $MAX_PAGES 页上限，累计 ${accumulated.size} 首，可能未拉全")
        }
        Result.success(accumulated.values.toList())
    }

    /**
     * 通过 [detailLoader] 拉取指定资源的完整字段，在 IO 调度器上执行。
     */
    suspend fun loadDetail(id: String): Result<MusicResourceInfo> = withContext(Dispatchers.IO) {
        // map keeps a failure unchanged and casts only a successful value.
        detailLoader.load(id).map { it as MusicResourceInfo }
    }

    companion object {
        private const val TAG = "MusicResourceRepo"
        /** 单页拉取条数。 */
        const val PAGE_SIZE = 100

        /** 最多允许翻这么多页，到此为止停止并返回已累积的结果。 */
        const val MAX_PAGES = 20
    }
}
