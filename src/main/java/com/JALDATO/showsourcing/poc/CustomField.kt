package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A custom field definition.
 * `categories` limits where the field shows (null or empty = all categories).
 */
@Serializable
data class CustomField(
    val id: String,
    val name: String,
    val kind: String,
    val sort: Int = 0,
    val categories: List<String>? = null,
    val options: List<String>? = null,
    @SerialName("archived_at") val archivedAt: String? = null,
) {
    /** Key for this field: the uppercased definition id. */
    val key: String get() = id.uppercase()

    /** Does this field apply to the given item category? */
    fun shows(category: String): Boolean =
        categories.isNullOrEmpty() || categories.any { it.equals(category, ignoreCase = true) }
}
