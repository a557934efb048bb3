/*
 * Turns manifest JSON text into a PromoManifest, or null unless the text is a JSON object whose
 * imageUrl is a non-empty string that OkHttp parses as an http or https URL. Every other field is
 * optional: a missing, non-primitive or non-numeric value falls back to 0 or an empty string.
 */
package com.dormevan.app.dance.promo

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

object PromoManifestParser {

    fun parse(json: String?): PromoManifest? {
        if (json.isNullOrBlank()) return null
        val root = try {
            // Malformed text makes parseString throw, and valid JSON that is an array or primitive
            // fails the cast; both cases return null.
            JsonParser.parseString(json) as? JsonObject
        } catch (_: Exception) {
            null
        } ?: return null

        val imageUrl = (root["imageUrl"] as? JsonPrimitive)?.asString
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?: return null

        // A relative value such as "img/a.png" is rejected here, so a returned manifest always
        // carries an absolute http(s) image URL.
        if (imageUrl.toHttpUrlOrNull() == null) return null

        return PromoManifest(
            schemaVersion = root.intOrNull("schemaVersion") ?: 0,
            scene = root.stringOrEmpty("scene"),
            revision = root.intOrNull("revision") ?: 0,
            imageUrl = imageUrl,
            width = root.intOrNull("width") ?: 0,
            height = root.intOrNull("height") ?: 0,
            mime = root.stringOrEmpty("mime"),
        )
    }

    private fun JsonObject.stringOrEmpty(name: String): String =
        (get(name) as? JsonPrimitive)?.asString.orEmpty()

    private fun JsonObject.intOrNull(name: String): Int? =
        (get(name) as? JsonPrimitive)?.let {
            // A string such as "abc" throws NumberFormatException and yields null, which parse
            // turns into 0.
            try { it.asInt } catch (_: NumberFormatException) { null }
        }
}
