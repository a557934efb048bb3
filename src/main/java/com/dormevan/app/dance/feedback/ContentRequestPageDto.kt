/*
 * One page of request DTOs; missing keys default to page one, twenty items.
 */
package com.dormevan.app.dance.feedback

import com.google.gson.annotations.SerializedName

data class ContentRequestPageDto(
    val list: List<ContentRequestDto> = emptyList(),
    val total: Int = 0,
    val page: Int = 1,
    @SerializedName("page_size") val pageSize: Int = 20,
)
