package com.JALDATO.showsourcing.poc

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Extract plain strings from values shaped either as bare strings or as
 * {key: "..."}; for objects without a string under [key], the first string
 * value is used. Blank results are dropped.
 */
fun List<JsonElement>?.texts(key: String = "value"): List<String> =
    orEmpty().mapNotNull { el ->
        val s = when (el) {
            is JsonPrimitive -> el.contentOrNull()
            is JsonObject -> (el[key] as? JsonPrimitive)?.contentOrNull()
                ?: el.values.firstNotNullOfOrNull { (it as? JsonPrimitive)?.contentOrNull() }
            else -> null
        }
        // Whitespace-only strings are dropped and kept ones are trimmed. A blank string under
        // [key] drops the element rather than falling back to other values.
        s?.trim()?.takeIf { it.isNotBlank() }
    }

/** Content of string primitives only; numbers, booleans and null yield null. */
private fun JsonPrimitive.contentOrNull(): String? =
    if (isString) content else null
