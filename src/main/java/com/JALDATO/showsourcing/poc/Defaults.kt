/*
 * Holds a set of default values as an immutable data class that callers can override per field or
 * change through copy().
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/**
 * When decoding, every field is optional and a missing one takes the default written beside it.
 */
@Serializable
data class Defaults(
    val packagePrice: Double = 0.20,
    val containerQty: Long = 70_000,
    val moq: Long = 0,
    val currency: String = "USD",
    val coo: String = "",
    val tariff: Double = 0.0,
    val containerCost: Double = 0.0,
    val priceTerm: String = "FOB",
    val keepVendor: Boolean = false,
    val keepCategory: Boolean = false,
)
