package com.dormevan.app.dance.analytics

/**
 * 事件参数对本地 JSON Schema 契约的校验结果。
 */
data class ValidationResult(val ok: Boolean, val errors: List<String>)
