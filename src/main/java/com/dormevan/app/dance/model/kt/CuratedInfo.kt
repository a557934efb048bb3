package com.dormevan.app.dance.model.kt

import s7.b_2

/**
 * Built without sections, this holds an empty list rather than null.
 */
data class CuratedInfo(
    @b_2("sections") val sections: List<SectionInfo> = emptyList()
)
