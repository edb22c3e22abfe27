/*
 * Lays out a product's details as label–value rows inside a lazy-list item, with Field drawing
 * each row. Custom fields follow the order of chips.fields and are looked up by key in
 * product.customFields.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

internal class ProductDetailFields(
    private val product: ProductRow,
    private val chips: Chips,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
                        // Core rows always show, with a dash when empty; optional rows only when set.
                        Field(stringResource(R.string.vendor), product.vendor ?: "—")
                        Field(stringResource(R.string.category), product.category ?: "—")
                        // The price row is labelled with the price term itself, falling back to
                        // FOB when none is set.
                        Field(product.priceTerm ?: "FOB", product.price)
                        Field(stringResource(R.string.status), product.status ?: "—")
                        // Package price is rounded to two decimals, so 3.456 shows as 3.46.
                        Field(stringResource(R.string.package_label), product.packagePrice?.let { "%.2f".format(it) } ?: "—")
                        Field(stringResource(R.string.moq), product.moq?.toString() ?: "—")
                        Field(stringResource(R.string.container_qty), product.containerQty?.toString() ?: "—")
                        // Tariff is held as a fraction and shown as a percent with one decimal, so
                        // 0.075 shows as 7.5%.
                        product.tariff?.let { Field(stringResource(R.string.tariff), "%.1f%%".format(it * 100)) }
                        // Tags and countries of origin are joined with commas, and an empty list
                        // shows no row at all.
                        product.tags?.takeIf { it.isNotEmpty() }?.let { Field(stringResource(R.string.tags), it.joinToString(", ")) }
                        product.coo?.takeIf { it.isNotEmpty() }?.let { Field(stringResource(R.string.country_of_origin), it.joinToString(", ")) }
                        product.venue?.let { Field(stringResource(R.string.venue), it) }
                        // A definition whose value is missing, empty or only whitespace is
                        // skipped, so no blank custom row appears.
                        chips.fields.forEach { def ->
                            product.customFields?.get(def.key)?.takeIf { it.isNotBlank() }
                                ?.let { Field(def.name, it) }
                        }
                        // Notes come last, after any custom fields.
                        product.specs?.let { Field(stringResource(R.string.notes), it) }
                    }
}

/** One labelled value of the product detail. */
@Composable
fun Field(label: String, value: String) {
    // Each row fills the width, with 16dp of side padding and 4dp above and below.
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 4.dp)) {
        // The label takes 40% of the row and the value takes the remaining 60%, so long values
        // wrap in their own column.
        Text(label, Modifier.weight(0.4f), style = MaterialTheme.typography.labelLarge)
        Text(value, Modifier.weight(0.6f))
    }
}
