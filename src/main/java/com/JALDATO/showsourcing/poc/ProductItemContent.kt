/*
 * Renders one product cell of a lazy grid, looking the row up by index in a shared list. A tap
 * passes the row's id to setOpen unless that id is in the waiting set. For a waiting row the click
 * is disabled and a label is shown above the text instead.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

/**
 * Grid cell for one product: a card with its photo, vendor, category and
 * price that opens the product when tapped.
 */
class ProductItemContent(
    private val items: List<Any?>,
    /**
     * Ids of rows still waiting for a signal; those rows show a label and
     * can't be opened.
     */
    private val waiting: Set<String>,
    private val setOpen: (String) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        index: Int,
    ) {
        // Throws if the item at index is not a ProductRow, or if index is outside items.
        val row = items[index] as ProductRow
        // Clicking is enabled only while row.id is absent from waiting. For example, with waiting
        // = {"a"}, the card for id "a" ignores taps while every other card opens.
        Card(
            modifier = Modifier.clickable(enabled = row.id !in waiting) { setOpen(row.id) },
        ) {
            Photo(row.photo, Modifier.fillMaxWidth().aspectRatio(1f))
            Column(modifier = Modifier.padding(8.dp)) {
                // The same membership test as the click guard decides the label, so the label
                // appears exactly when the card can't be opened.
                if (row.id in waiting) {
                    Text(
                        stringResource(R.string.waiting_for_signal),
                        style = MaterialTheme.typography.labelSmall,
                        color = MaterialTheme.colorScheme.tertiary,
                    )
                }
                // A null vendor falls back to the no_vendor string, and a long name is cut to one
                // line with an ellipsis.
                Text(
                    row.vendor ?: stringResource(R.string.no_vendor),
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null category is shown as empty text rather than the Text being skipped.
                Text(
                    row.category.orEmpty(),
                    style = MaterialTheme.typography.bodySmall,
                    maxLines = 1,
                )
                Text(
                    row.price,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
        }
    }
}
