package com.JALDATO.showsourcing.poc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Projection of a product row.
 *
 * Only `id` is required; every other field is optional and defaults to null.
 * Fields whose serialized name differs from the property name carry an explicit @SerialName.
 */
@Serializable
data class ProductRow(
    val id: String,
    val vendor: String? = null,
    @SerialName("vendor_id")
    val vendorId: String? = null,
    val fob: Double? = null,
    val currency: String? = null,
    val category: String? = null,
    val status: String? = null,
    val photos: List<String>? = null,
    @SerialName("created_at")
    val createdAt: String? = null,

    /** Staff-entered package price. */
    @SerialName("package")
    val packagePrice: Double? = null,
    /** Units per shipping container. */
    @SerialName("container_qty")
    val containerQty: Long? = null,

    val moq: Long? = null,
    val tags: List<String>? = null,
    val coo: List<String>? = null,
    val venue: String? = null,
    val specs: String? = null,
    @SerialName("price_term")
    val priceTerm: String? = null,
    @SerialName("tariff_override")
    val tariff: Double? = null,
    @SerialName("custom_fields")
    val customFields: Map<String, String>? = null
) {
    /** First photo, or null when there are none. */
    val photo: String? get() = photos?.firstOrNull()

    /**
     * Display price: fob to two decimals after the currency code, with "USD" when currency is
     * null, or "—" when fob is null. For example, fob 12.5 with no currency gives "USD 12.50".
     * Formatting uses the default locale, so the decimal separator can vary.
     */
    val price: String get() = fob?.let { "${currency ?: "USD"} %.2f".format(it) } ?: "—"
}
