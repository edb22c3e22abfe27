package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@Composable
internal fun BoxScope.MainTabsProductsScreen(
    products: List<ProductRow>?,
    waiting: List<ProductRow>,
    openProduct: String?,
    chips: Chips,
    setOpenProduct: (String?) -> Unit,
    // Reloads products, vendors and team data for pull-to-refresh.
    reload: () -> Unit,
) {
    // Rows still waiting for approval are listed ahead of the loaded products.
    val allRows = products?.let { waiting + it }
    // A set lets ProductsScreen mark waiting rows. While products is null, allRows stays null even
    // if rows are waiting.
    val waitingForApprovalIds = waiting
        .map { it.id }
        .toSet()
    ProductsScreen(
        allRows,
        waitingForApprovalIds,
        chips,
        openProduct,
        { setOpenProduct(it) },
        { reload() },
    )
}
