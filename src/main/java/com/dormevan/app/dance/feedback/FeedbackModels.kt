/*
 * Holds feedback form limits and category options, plus mappers that turn server status codes,
 * category codes and ISO date strings into Chinese display text.
 */
package com.dormevan.app.dance.feedback

/**
 * Maximum lengths for the content-request keyword and note inputs.
 */
const val CONTENT_REQUEST_KEYWORD_MAX = 40
const val CONTENT_REQUEST_NOTE_MAX = 100
const val PRODUCT_FEEDBACK_CATEGORY_CONSULT = "consult"
const val PRODUCT_FEEDBACK_CATEGORY_OTHER = "other"
const val PRODUCT_FEEDBACK_DETAIL_MAX = 200

/** 来源平台。 */
const val SOURCE_PLATFORM = "android"

/** 产品问题分类（落账码 → 提交页单选里的中文短语）。 */
val PRODUCT_FEEDBACK_CATEGORIES: List<ProductFeedbackCategoryOption> = listOf(
    ProductFeedbackCategoryOption("confusing", "用不明白", "不知道怎么用"),
    ProductFeedbackCategoryOption("broken", "打不开", "点了没反应"),
    ProductFeedbackCategoryOption("audio_issue", "声音有问题", "没声音或不对"),
    ProductFeedbackCategoryOption("other", "其他问题", "上面都不是"),
)

/**
 * Unknown status codes fall back to a neutral label instead of failing.
 */
fun contentRequestStatusLabel(status: String): String =
    when (status) {
        "open" -> "待评估"
        "declined" -> "暂不支持"
        "collected" -> "已收录"
        else -> "状态待确认"
    }

fun formatFeedbackDate(iso: String?): String {
    // Only the first ten characters are parsed, and toIntOrNull drops leading zeros, so a month of
    // "03" prints as 3. Null, shorter or non-numeric input yields an empty string.
    val raw = iso?.takeIf { it.length >= 10 }?.substring(0, 10) ?: return ""
    val parts = raw.split("-")
    if (parts.size != 3) return ""
    val year = parts[0].toIntOrNull() ?: return ""
    val month = parts[1].toIntOrNull() ?: return ""
    val day = parts[2].toIntOrNull() ?: return ""
    return "$year 年 $month 月 $day 日"
}

/** 分类码→中文短语。consult 单独给"咨询"，未命中则原样回退。 */
fun productFeedbackCategoryLabel(category: String): String = when {
    // consult is checked first because it is not in PRODUCT_FEEDBACK_CATEGORIES, and unmatched
    // codes are shown raw.
    category == PRODUCT_FEEDBACK_CATEGORY_CONSULT -> "咨询"
    else -> PRODUCT_FEEDBACK_CATEGORIES.firstOrNull { it.code == category }?.label ?: category
}

/** 反馈状态(落账码→处理进度)。 */
fun productFeedbackStatusLabel(status: String): String = when (status) {
    "resolved" -> "已经处理好了"
    "processing" -> "正在处理中"
    "recalled" -> "已撤回"
    "pending" -> "还没有人处理"
    else -> "状态待确认"
}
