/*
 * Close icon whose accessibility label names which card to remove.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable internal fun RemoveCardIcon(index: Int) {
    // The label counts from one, so index 0 is read out as card 1.
    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.remove_card_n, index + 1))
}
