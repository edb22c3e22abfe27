/*
 * Passes vendor and product lists to the vendors screen; tapping a product opens it and switches
 * to the Products tab, and pull-to-refresh calls reload.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@Composable
internal fun BoxScope.MainTabsVendorsScreen(
    vendors: List<VendorRow>?,
    products: List<ProductRow>?,
    vendorGridEnabled: Boolean,
    setOpenProduct: (String?) -> Unit,
    setTab: (Tab) -> Unit,
    // Reloads products, vendors and team data for pull-to-refresh.
    reload: () -> Unit,
) {
    // Null lists are handed on unchanged.
    VendorsScreen(
        vendors,
        products,
        vendorGridEnabled,
        { id: String ->
            setOpenProduct(id)
            setTab(Tab.Products)
        },
        { reload() },
    )
}
