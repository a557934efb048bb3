/*
 * Holds curated SectionInfo sections from JSON, defaulting to an empty list.
 */
package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName

data class CuratedInfo(
    @SerializedName("sections") val sections: List<SectionInfo> = emptyList()
)
