/*
 * One product feedback category as offered for selection.
 */
package com.dormevan.app.dance.feedback

data class ProductFeedbackCategoryOption(
        val code: String,
        val label: String,
        val hint: String,
)
