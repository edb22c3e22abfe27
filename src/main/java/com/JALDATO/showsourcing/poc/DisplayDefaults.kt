package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/**
 * The team's default values for a fresh project. Every key is optional.
 */
@Serializable
internal data class DisplayDefaults(
    val defaultPackage: Double? = null,
    val defaultContainerQty: Long? = null,
    val defaultMOQ: Long? = null,
    val defaultCurrency: String? = null,
    val defaultCOO: String? = null
)
