/*
 * Picks the save button's text from the busy flag and from whether a product is being edited.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable fun RowScope.SaveButtonLabel(product: ProductRow?, busy: MutableState<Boolean>) {
    // Busy wins over the product check; otherwise a null product means a new one is being saved.
    Text(stringResource(if (busy.value) R.string.saving
        else if (product == null) R.string.save_product else R.string.save_changes))
}
