package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/**
 * Private, so only code in this file can use it; it serializes just the name.
 */
@Serializable
internal data class Venue(
    val name: String
)
