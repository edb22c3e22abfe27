/*
 * Deletes a product through the backend and reports the result: onDeleted on success, otherwise a
 * localized message in error.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R

internal suspend fun deleteProductRequest(
    product: ProductRow,
    onDeleted: () -> Unit,
    error: MutableState<String?>,
) {
    val r = runCatching { Backend.deleteProduct(product.id) }
            // A false result without an exception is reported as lacking permission.
            r.onSuccess { deleted -> if (deleted) onDeleted() else error.value = R.string.not_deleted_no_permission.tr() }
            r.onFailure { error.value = R.string.not_deleted.tr(it.friendly()) }
}
