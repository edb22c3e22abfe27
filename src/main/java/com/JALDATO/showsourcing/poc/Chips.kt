package com.JALDATO.showsourcing.poc

/**
 * Chip lists for filtering. Vendors are the ones that actually have products, with the
 * complete list kept in [allVendors]; categories/tags/COO are the items the products
 * really use, ranked by how many products use them and cut to the first 8-16.
 */
data class Chips(
    val vendors: List<VendorRow>,                 // vendors that have products (smart)
    val allVendors: List<VendorRow>,              // escape hatch
    val categories: List<String>,                 // ranked present categories
    val tags: List<String>,                       // ranked present tags
    val coo: List<String>,                        // ranked present COO + team default
    val venues: List<String>,
    val statuses: List<TeamStatus>,
    val fields: List<CustomField>,
    val defaults: Defaults,
) {
    companion object {
        /**
         * Counts by trimmed value, so " A" and "A" merge. Ties keep first-seen order because the
         * sort is stable.
         */
        private fun fromTop(items: List<String>, n: Int): List<String> =
            items.filter { it.isNotBlank() }.groupingBy { it.trim() }.eachCount()
                .entries.sortedByDescending { it.value }.take(n).map { it.key }

        fun from(products: List<ProductRow>, vendors: List<VendorRow>, team: TeamBundle?): Chips {
            // The first 12 distinct vendor ids in product order, not ranked by use. Ids with no
            // matching vendor are dropped below, so the list can be shorter.
            val usedIds = products.mapNotNull { it.vendorId }.distinct().take(12)
            val byId = vendors.associateBy { it.id }
            // With no team, the defaults are Defaults() and venues, statuses and fields are empty.
            val def = team?.defaults ?: Defaults()
            // The team default COO comes first. The list holds up to 9 entries, fewer when the
            // default is blank or repeats a ranked one.
            return Chips(
                vendors = usedIds.mapNotNull { byId[it] },
                allVendors = vendors,
                categories = fromTop(products.mapNotNull { it.category }, 14),
                tags = fromTop(products.flatMap { it.tags ?: emptyList() }, 16),
                coo = (listOf(def.coo) + fromTop(products.flatMap { it.coo ?: emptyList() }, 8))
                    .filter { it.isNotBlank() }.distinct(),
                venues = team?.venues ?: emptyList(),
                statuses = team?.statuses ?: emptyList(),
                fields = team?.fields ?: emptyList(),
                defaults = def,
            )
        }
    }
}
