/*
 * Serializable row that keeps settings as an untyped JSON object, null when the field is missing.
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class SettingsRow(
    val settings: JsonObject? = null,
)
