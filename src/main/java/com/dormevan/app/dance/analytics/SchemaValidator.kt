package com.dormevan.app.dance.analytics

import android.os.Build
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.networknt.schema.JsonSchema
import com.networknt.schema.JsonSchemaFactory
import com.networknt.schema.SpecVersion
import java.util.concurrent.ConcurrentHashMap

/**
 * Analytics 事件参数的 JSON Schema 校验器（JSON Schema Draft 7, `networknt`）。
 *
 * 编译好的 schema 按原始 schema 文本缓存。
 */
object SchemaValidator {

    /**
     * PUBLICATION mode may build more than one instance under contention, but only one is ever
     * published and used.
     */
    private val mapper: ObjectMapper by lazy(LazyThreadSafetyMode.PUBLICATION) { ObjectMapper() }

    private val factory: JsonSchemaFactory by lazy(LazyThreadSafetyMode.PUBLICATION) {
        JsonSchemaFactory.getInstance(SpecVersion.VersionFlag.V7)
    }

    private val compiledCache = ConcurrentHashMap<String, JsonSchema>()

    /**
     * Every passing result is this one shared instance.
     */
    private val OK = ValidationResult(true, emptyList())

    private fun compile(schemaRaw: String): JsonSchema? {
        // Cache by exact schema JSON.
        compiledCache[schemaRaw]?.let { return it }
        // Parse or compile failures give null and are never cached, so the same bad text is parsed
        // again on every call.
        val compiled = runCatching { mapper.readTree(schemaRaw).let { factory.getSchema(it) } }.getOrNull() ?: return null
        // Two threads missing the cache together may both compile; the later put replaces the
        // earlier entry.
        compiledCache[schemaRaw] = compiled
        return compiled
    }

    /**
     * 按事件名取本地契约，把 [params] 与之校验。无 schema / 无效 schema / API 26 以下
     * 不支持运行时 Schema 校验时一律放行（返回 `ok = true`）；schema = `{}` 也恒过（空对象接受
     * 所有实例）。
     */
    @JvmStatic
    fun validate(eventName: String, params: Map<String, Any?>): ValidationResult {
        if (!isSchemaValidationSupported()) return OK

        val schemaText = EventRegistry.schemaOf(eventName) ?: return OK
        // Empty text stops here, so compile never sees it.
        if (schemaText.isEmpty()) return OK

        val schema = compile(schemaText) ?: return OK // ← schema itself invalid → skip

        // Serialization failures surface as IllegalArgumentException.
        val node: JsonNode = mapper.valueToTree(params)
        val errors = schema.validate(node)

        return if (errors.isEmpty()) OK
        else {
            // Messages keep the iteration order of the returned error set.
            val messages = errors.map { it.message }
            ValidationResult(false, messages)
        }
    }

    // Runtime schema validation is only enabled from this API level on.
    private fun isSchemaValidationSupported(): Boolean {
        return Build.VERSION.SDK_INT >= MIN_SCHEMA_VALIDATION_SDK
    }

    /** 仅测试：清空编译缓存。 */
    @JvmStatic
    fun resetForTest() {
        compiledCache.clear()
    }

    private const val MIN_SCHEMA_VALIDATION_SDK = 26
}
