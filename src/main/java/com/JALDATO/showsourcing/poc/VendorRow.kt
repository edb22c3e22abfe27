package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** One vendor row as returned by the backend. */
@Serializable
data class VendorRow(
    val id: String,
    val name: String? = null,
    val emails: List<JsonElement>? = null,
    val photos: List<String>? = null,
    val contacts: List<JsonElement>? = null,
    val phones: List<JsonElement>? = null,     // entries may be objects carrying a "number" field
    val urls: List<JsonElement>? = null,
    val wechats: List<JsonElement>? = null,
    val addresses: List<JsonElement>? = null,
    val notes: String? = null,
    @SerialName("contact_titles") val contactTitles: List<String?>? = null,
    // One quad (a list of corner points) per photo.
    @SerialName("crop_coordinates") val cropCoordinates: List<List<List<Double>>>? = null,
) {
    /** This row's quad for photo [i], or null if there is none or it doesn't have exactly four corners. */
    fun quad(i: Int): List<List<Double>>? =
        cropCoordinates?.getOrNull(i)?.takeIf { it.size == 4 }

    /**
     * All six getters hand the raw, still nullable JSON lists to texts, so any handling of null
     * lists or non-string entries happens there.
     */
    fun getEmailList() = texts(emails)
    fun getContactList() = texts(contacts)
    /**
     * Phones alone pass a field name, "number", because their entries may be objects rather than
     * plain strings.
     */
    fun getPhoneList() = texts(phones, "number")
    fun getUrlList() = texts(urls)
    fun getWechatList() = texts(wechats)
    fun getAddressList() = texts(addresses)
}
