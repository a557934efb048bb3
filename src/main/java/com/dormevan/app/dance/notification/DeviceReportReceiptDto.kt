package com.dormevan.app.dance.notification

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** 通知列表单条项（报告回执相关字段） */
data class DeviceReportReceiptDto(
    val id: String = "",
    val type: String = "",
    /** JSON：`event_type` */
    @SerializedName("event_type") val eventType: String = "",
    val title: String = "",
    val content: String = "",
    @SerializedName("is_read") val isRead: Boolean = false,
    @SerializedName("read_at") val readAt: String? = null,
    @SerializedName("created_at") val createdAt: String = "",
    /** 原始 JSON 元素，仅为对象时可解析出跳转目标 */
    val target: JsonElement? = null,
)
