/*
 * Turns a notification's raw target JSON into a ReportReceiptTarget, returning null unless it is
 * an object whose kind and id are both non-blank primitive strings.
 */
package com.dormevan.app.dance.notification

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive

/** 解析 target：仅 `kind` + `id` 为非空白字符串时返回 */
fun parseReportReceiptTarget(raw: JsonElement?): ReportReceiptTarget? {
    val o = (raw as? JsonObject)?.asJsonObject ?: return null
    fun strOf(e: JsonElement?): String? {
        if (e == null || e is JsonNull) return null
        if (e is JsonPrimitive) {
            // Number or boolean primitives are accepted in their string form, so an id of 42
            // becomes "42".
            return runCatching { e.asString }.getOrNull()
        }
        return null
    }
    val kind = strOf(o.get("kind")) ?: return null
    val id = strOf(o.get("id")) ?: return null
    if (kind.isBlank() || id.isBlank()) return null
    return ReportReceiptTarget(kind = kind, id = id)
}
