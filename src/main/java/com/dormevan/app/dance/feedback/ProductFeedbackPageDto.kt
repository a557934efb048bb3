package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

/** GET list 响应(分页 envelope)。 */
data class ProductFeedbackPageDto(
    val list: List<ProductFeedbackDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
)
