/*
 * Fetches one music resource's detail through the shared Retrofit client and wraps the outcome in
 * a Result. A non-2xx HTTP status, an empty body, a business code other than 200 or missing data
 * each throws MusicResourceException. runCatching turns that, or any network error, into a
 * failure.
 */
package com.dormevan.app.dance.data

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.model.kt.MusicResourceInfo
import com.dormevan.app.dance.network.RetrofitClient
import retrofit2.Response

/** 基于 [RetrofitClient] 的 [MusicDetailLoader] 实现。 */
class RetrofitMusicDetailLoader : MusicDetailLoader {

    override fun load(id: String): Result<MusicResourceInfo> = runCatching {
        val response: Response<ApiResponse<MusicResourceInfo>> =
            RetrofitClient.getInstance().apiService.getResourceDetail(id).execute()
        val resp: ApiResponse<MusicResourceInfo>? = response.body()
        if (!response.isSuccessful) throw MusicResourceRepository.MusicResourceException("歌词加载失败(HTTP ${response.code()})")
        if (resp == null) throw MusicResourceRepository.MusicResourceException("歌词返回为空")
        if (resp.code != CODE_OK) throw MusicResourceRepository.MusicResourceException(resp.msg ?: "歌词加载失败")
        val data = resp.data
        if (data == null) throw MusicResourceRepository.MusicResourceException("歌词数据缺失")
        data
    }

    private companion object {
        const val CODE_OK = 200
    }
}
