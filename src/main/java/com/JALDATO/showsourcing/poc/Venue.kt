package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/**
 * Read by TeamData for the venue list; it serializes just the name.
 */
@Serializable
internal data class Venue(
    val name: String
)
