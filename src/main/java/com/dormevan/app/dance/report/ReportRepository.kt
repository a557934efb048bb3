/*
 * Implements ReportDataSource over Retrofit and unwraps the ApiResponse envelope. submitReport
 * packs its arguments into a SubmitReportBody and passes the resulting Call to execute, which
 * turns every failure into a ReportException.
 */
package com.dormevan.app.dance.report

import com.dormevan.app.dance.model.ApiResponse
import com.dormevan.app.dance.network.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Call

class ReportRepository(
    private val api: ReportApiService =
        RetrofitClient.getInstance().retrofit.create(ReportApiService::class.java),
) : ReportDataSource {

    override suspend fun submitReport(
        resourceId: String,
        reasonCode: String,
        detail: String,
        targetType: String?,
        targetId: String?,
    ): SubmitReportDto = withContext(Dispatchers.IO) {
        execute(
            api.submitReport(
                SubmitReportBody(
                    resourceId = resourceId,
                    reasonCode = reasonCode,
                    detail = detail,
                    targetType = targetType,
                    targetId = targetId,
                ),
            ),
        )
    }

    /**
     * Failure codes: a transport exception, a null body or null data gives NETWORK_ERROR_CODE; a
     * non-2xx response gives the HTTP status, for example 500; an envelope failure gives env.code
     * with its msg, or a default message when msg is blank.
     */
    private fun <T> execute(call: Call<ApiResponse<T>>): T {
        val resp = try {
            call.execute()
        } catch (e: Exception) {
            throw ReportException(NETWORK_ERROR_CODE, "网络不太好，请稍后再试", e)
        }
        if (!resp.isSuccessful) {
            throw ReportException(resp.code(), "提交失败，请稍后再试")
        }
        val env = resp.body()
            ?: throw ReportException(NETWORK_ERROR_CODE, "服务返回为空，请稍后再试")
        if (!env.isSuccess) {
            val c = env.code
            val m = env.msg?.takeIf { it.isNotBlank() } ?: "提交失败，请稍后再试"
            throw ReportException(c, m)
        }
        return env.data
            ?: throw ReportException(NETWORK_ERROR_CODE, "服务返回为空，请稍后再试")
    }

    companion object {
        /** 网络 / 空 body 兜底占位码。 */
        const val NETWORK_ERROR_CODE = 0
    }
}
