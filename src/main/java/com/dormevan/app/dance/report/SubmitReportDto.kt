package com.dormevan.app.dance.report

import com.google.gson.annotations.SerializedName

/**
 * 举报提交成功回包（id / status / created_at）。
 * 目前客户端只消费返回值作成功判定，这些字段先建模备用。
 */
data class SubmitReportDto(
    @SerializedName("id") val id: String,
    @SerializedName("status") val status: String,
    @SerializedName("created_at") val createdAt: String,
)
