/*
 * Fetches one page of resources of type "audio" through the shared Retrofit client and returns it
 * as a Result. A non-2xx HTTP status, an empty body or a business code other than 200 becomes a
 * MusicResourceException failure.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.kt.MusicResourceListData
import com.dormevan.app.dance.network.RetrofitClient
import retrofit2.Response

/** [MusicPageLoader] 的实现：分页拉取 audio 类型的资源列表。 */
class RetrofitMusicPageLoader : MusicPageLoader {

    override fun load(page: Int, pageSize: Int): Result<MusicResourceListData> = runCatching {
        val response: Response<ApiResponse<MusicResourceListData>> =
            RetrofitClient.getInstance().apiService
                .listResources("audio", page, pageSize).execute()
        val resp: ApiResponse<MusicResourceListData>? = response.body()
        if (!response.isSuccessful) throw MusicResourceRepository.MusicResourceException("纯音乐列表加载失败(HTTP ${response.code()})")
        if (resp == null) throw MusicResourceRepository.MusicResourceException("纯音乐列表返回为空")
        if (resp.code != CODE_OK) throw MusicResourceRepository.MusicResourceException(resp.msg ?: "纯音乐列表加载失败")
        // A missing data field yields an empty default list data, so callers get an empty page
        // rather than a failure.
        resp.data ?: MusicResourceListData()
    }

    private companion object {
        const val CODE_OK = 200
    }
}
