/*
 * Serializable settings holder with one optional field, display, which stays null when absent.
 */
package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

@Serializable
internal data class Settings(
    val display: DisplayDefaults? = null,
)
