package com.JALDATO.showsourcing.poc

import kotlinx.serialization.Serializable

/** Fields extracted from a business card. */
@Serializable
data class CardFields(
    val name: String,
    val contact: String,
    val email: String,
    val phone: String,
    val website: String,
    val wechat: String,
    val address: String,
)
