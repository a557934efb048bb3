package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName as JsonName

data class VipOrderPage(
    @JsonName("list") val rawList: List<VipOrderListItem>? = null,
    @JsonName("total") val total: Int = 0,
    @JsonName("page") val page: Int = 1,
    @JsonName("page_size") val pageSize: Int = 20,
) {
    /**
     * Callers get an empty list when rawList is null.
     */
    val list: List<VipOrderListItem> get() = rawList.orEmpty()
}
