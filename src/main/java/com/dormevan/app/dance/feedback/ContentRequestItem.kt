/*
 * Content request model with no defaults, tag id or supported-by-me flag.
 */
package com.dormevan.app.dance.feedback

data class ContentRequestItem(
    val id: String,
    val danceStyleName: String?,
    val keyword: String,
    val note: String,
    val fulfilStatus: String,
    val supportCount: Int,
    val createdAt: String,
)
