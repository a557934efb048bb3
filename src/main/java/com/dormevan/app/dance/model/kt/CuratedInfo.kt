package com.dormevan.app.dance.model.kt

import com.google.gson.annotations.SerializedName as b_2

/**
 * Built without sections, this holds an empty list rather than null.
 */
data class CuratedInfo(
    @b_2("sections") val sections: List<SectionInfo> = emptyList()
)
