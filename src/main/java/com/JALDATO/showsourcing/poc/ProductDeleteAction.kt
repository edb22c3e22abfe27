/*
 * Renders the final delete button of a confirmation step in the error colour. A tap first clears
 * confirmDelete, which closes that step. It then launches the backend delete in the given
 * coroutine scope, so the click handler returns at once and the result arrives later through
 * onDeleted or error.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ProductDeleteAction(
    private val scope: CoroutineScope,
    private val product: ProductRow,
    private val onDeleted: () -> Unit,
    private val confirmDelete: MutableState<Boolean>,
    private val error: MutableState<String?>,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
                    TextButton(onClick = {
                        confirmDelete.value = false
                        scope.launch { deleteProductRequest(product, onDeleted, error) }
                    }) { Text(R.string.delete.tr(), color = MaterialTheme.colorScheme.error) }
                }
}
