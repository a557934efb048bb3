/*
 * Wraps one page of VIP orders together with its total and paging numbers.
 */
package com.dormevan.app.dance.model

import com.google.gson.annotations.SerializedName

data class VipOrderPage(
    @SerializedName("list") val rawList: List<VipOrderListItem>? = null,
    @SerializedName("total") val total: Int = 0,
    @SerializedName("page") val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
) {
    /**
     * Yields an empty list when the JSON list is null or absent.
     */
    val list: List<VipOrderListItem> get() = rawList.orEmpty()
}
