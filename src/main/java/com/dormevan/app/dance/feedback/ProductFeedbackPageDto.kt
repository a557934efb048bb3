package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName as b_2

/** GET list 响应(分页 envelope)。 */
data class ProductFeedbackPageDto(
    val list: List<ProductFeedbackDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @b_2("page_size") val pageSize: Int = 20,
)
