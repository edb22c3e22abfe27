/*
 * Stores i in the shared viewing state, recomposing its readers.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState

internal fun ProductDetailViewingItem(
    i: Int,
    viewingState: MutableState<Int>
) {
    viewingState.value = i
}
