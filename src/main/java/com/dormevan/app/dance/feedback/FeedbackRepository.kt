/*
 * Turns the feedback and content-request endpoints into domain lists and result objects. Each
 * suspend method switches to Dispatchers.IO, builds a Retrofit Call and passes it to execute,
 * which runs it synchronously, unwraps the ApiResponse envelope and turns every failure into
 * FeedbackException. Dance-style tags come from the shared ApiService and are checked inline with
 * one fixed message. The list mappers turn blank optional strings into null before the UI sees
 * them.
 */
package com.dormevan.app.dance.feedback

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.network.ApiService
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

/**
 * 内容请求 / 产品反馈的 I/O 仓库。阻塞 Retrofit call 一律跑在 [Dispatchers.IO]。
 *
 * Collaborators: [FeedbackApiService]（内容请求/反馈端点）、ApiService（舞种标签，由
 * [RetrofitClient][com.dormevan.app.dance.network.RetrofitClient] 拿到、复用 TagItem）、
 * 共享 ApiResponse 包络。
 */
class FeedbackRepository(
    private val api: FeedbackApiService = RetrofitClient.getInstance().retrofit
        .create(FeedbackApiService::class.java),
    private val tagApi: ApiService = RetrofitClient.getInstance().apiService
) : FeedbackDataSource {
    /**
     * 我的会员内容求片记录，[page]/[pageSize] 透传给接口；空白的舞种名置为 null。
     */
    override suspend fun listMyContentRequests(page: Int, pageSize: Int): List<ContentRequestItem> =
        withContext(Dispatchers.IO) {
            // execute throws on every failure, so data is non-null here; an empty page simply maps
            // to an empty list.
            val data = execute(api.listMyContentRequests(page, pageSize))
            data.list.map { dto ->
                ContentRequestItem(
                    id = dto.id,
                    danceStyleName = dto.danceStyleName?.takeIf(String::isNotBlank),
                    keyword = dto.keyword,
                    note = dto.note,
                    fulfilStatus = dto.fulfilStatus,
                    supportCount = dto.supportCount,
                    createdAt = dto.createdAt
                )
            }
        }

    /**
     * 我的产品反馈列表；空白的回复与回复时间置为 null。
     */
    override suspend fun listMyProductFeedback(page: Int, pageSize: Int): List<ProductFeedbackItem> =
        withContext(Dispatchers.IO) {
            val data = execute(api.listMyProductFeedback(page, pageSize))
            // The later arguments are positional, so their order must stay aligned with the
            // ProductFeedbackItem constructor; for example, a reply of "  " becomes null.
            data.list.map { dto ->
                ProductFeedbackItem(
                    id               = dto.id,
                    category         = dto.category,
                    detail           = dto.detail,
                    status           = dto.status,
                    createdAt        = dto.createdAt,
                    dto.isVip,
                    dto.priority,
                    canRecall        = dto.canRecall,
                    dto.reply?.takeIf(String::isNotBlank),
                    dto.repliedAt?.takeIf(String::isNotBlank),
                )
            }
        }

    /**
     * 加载舞种标签，供内容请求「所属舞种」选择；严格丢弃 id/name 为空的项。
     * 请求失败或响应不成功时抛 [FeedbackException]。
     */
    override suspend fun loadDanceStyleTags(): List<DanceStyleTag> = withContext(Dispatchers.IO) {
        val rootData = try {
            // The tag response is not passed through execute, so its failures do not carry HTTP or
            // server codes.
            tagApi.getTags().execute()
        } catch (error: Exception) {
            throw FeedbackException(0, "舞种加载失败", error)
        }
        val root = rootData.body()
        // An HTTP error, a missing body and a false isSuccess flag all raise the same code-0
        // exception.
        if (!rootData.isSuccessful || root == null || !root.isSuccess) {
            throw FeedbackException(0, "舞种加载失败")
        }
        // A missing data or list gives an empty result rather than an error; items whose id is ""
        // or whose name is null are dropped.
        root.data?.list.orEmpty()
            .filter { item -> !item.id.isNullOrBlank() && !item.name.isNullOrBlank() }
            .map { item -> DanceStyleTag(id = item.id, name = item.name) }
    }

    /**
     * 撤回一条产品反馈。
     */
    override suspend fun recallProductFeedback(id: String): ProductFeedbackRecallDto = withContext(Dispatchers.IO) {
        // A success response with null data still throws inside execute.
        execute(api.recallProductFeedback(id))
    }

    /**
     * 提交内容请求；空白的舞种 id 按 null 发送。参数形状由 [SubmitContentRequestBody] 锁定。
     */
    override suspend fun submitContentRequest(
        danceStyleTagId: String?,
        keyword: String,
        note: String?,
        sourcePage: String
    ): SubmitContentRequestDto = withContext(Dispatchers.IO) {
        // A null note is sent as an empty string, while a blank tag id is sent as null.
        execute(
            api.submitContentRequest(
                SubmitContentRequestBody(
                    danceStyleTagId = danceStyleTagId?.takeIf { it.isNotBlank() },
                    keyword = keyword,
                    note = note.orEmpty(),
                    sourcePage = sourcePage
                )
            )
        )
    }

    /**
     * 提交产品反馈。诊断快照只带 appVersion / deviceModel / lastPage；
     * 参数形状由 [SubmitProductFeedbackBody] 锁定。
     */
    override suspend fun submitProductFeedback(
        category: String,
        detail: String,
        snapshot: DiagnosticSnapshot
    ): SubmitProductFeedbackDto = withContext(Dispatchers.IO) {
        // Only these three snapshot fields reach the request body.
        execute(
            api.submitProductFeedback(
                SubmitProductFeedbackBody(
                    category = category,
                    detail = detail,
                    appVersion = snapshot.appVersion,
                    deviceModel = snapshot.deviceModel,
                    lastPage = snapshot.lastPage
                )
            )
        )
    }

    /** 执行同步 Retrofit 调用并解 [ApiResponse] 包络；失败抛 [FeedbackException]。 */
    private fun <T> execute(call: Call<ApiResponse<T>>): T {
        val response = try {
            // Call.execute blocks the current thread, which is why every caller wraps this in
            // withContext(Dispatchers.IO). A Retrofit Call can be executed only once.
            call.execute()
        } catch (error: Exception) {
            // Any exception thrown while executing, such as an IOException, becomes code 0 and is
            // kept as the cause.
            throw FeedbackException(0, "网络不太好，请稍后再试", error)
        }
        if (!response.isSuccessful) {
            // A non-2xx response keeps its HTTP status as the code, for example 500.
            throw FeedbackException(response.code(), "提交失败，请稍后再试")
        }
        val body = response.body() ?: throw FeedbackException(0, "服务返回为空，请稍后再试")
        if (!body.isSuccess) {
            // A business failure keeps the server's code and message. A null or blank msg falls
            // back to the generic text.
            throw FeedbackException(body.code, body.msg?.takeIf(String::isNotBlank) ?: "提交失败，请稍后再试")
        }
        // A success envelope without data is treated as a failure, so callers never receive null.
        return body.data ?: throw FeedbackException(0, "服务返回为空，请稍后再试")
    }

    companion object {
        /**
         * Matches the literal 0 used as the code for failures that have no HTTP or server code.
         */
        const val NETWORK_ERROR_CODE = 0
    }
}
