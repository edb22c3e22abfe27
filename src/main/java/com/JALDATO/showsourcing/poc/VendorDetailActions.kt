/*
 * Supplies the action button of the vendor delete confirmation, picking delete or cancel from
 * whether the vendor still has products. Both buttons first set confirmDelete to false, so the
 * dialog closes before the backend call ends. A failed delete is reported only through the shared
 * error state.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// A vendor can only be deleted while it has no products; otherwise the dialog only offers to close.
@Composable
internal fun VendorDetailActions(vendor: VendorRow, products: List<ProductRow>, scope: CoroutineScope, onDeleted: () -> Unit, confirmDelete: MutableState<Boolean>, error: MutableState<String?>) {
    if (products.isEmpty()) {
        // runCatching turns an exception from Backend.deleteVendor into the not_deleted message
        // built with friendly(it), and onDeleted runs only on success.
        TextButton(onClick = { confirmDelete.value = false; scope.launch { runCatching { Backend.deleteVendor(vendor.id) }.onSuccess { onDeleted() }.onFailure { error.value = tr(R.string.not_deleted, friendly(it)) } } }) { Text(tr(R.string.delete)) }
    } else {
        // With, say, two products, this is the only button shown.
        TextButton(onClick = { confirmDelete.value = false }) { Text(tr(R.string.cancel)) }
    }
}
