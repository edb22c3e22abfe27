/*
 * Adds the vendor's products to a lazy list, one row each. Each row shows the category as
 * headline, a subtitle made from price and status, and the photo as a rounded 56 dp thumbnail.
 * Tapping a row passes its ProductRow to onOpenProduct.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

// One clickable list row per product of the vendor.
internal fun LazyListScope.ProductsSection(products: List<ProductRow>, onOpenProduct: (ProductRow) -> Unit) {
    // Keying by id keeps each row's state with its product when the list changes; Compose rejects
    // duplicate keys, so ids must be unique. A null category falls back to the product string. If
    // both price and status are null or blank, the subtitle is empty.
    items(products, key = { it.id }) { p ->
        ListItem(
            headlineContent = { Text(p.category ?: tr(R.string.product), fontWeight = FontWeight.Bold) },
            modifier = Modifier.clickable { onOpenProduct(p) },
            supportingContent = {
                Text(buildString {
                    // Blank parts are dropped, so a price with no status shows the price alone.
                    append(listOfNotNull(p.price, p.status).filter(String::isNotBlank).joinToString(" · "))
                })
            },
            leadingContent = { Photo(p.photo, Modifier.size(56.dp).clip(RoundedCornerShape(8.dp))) },
        )
    }
}
