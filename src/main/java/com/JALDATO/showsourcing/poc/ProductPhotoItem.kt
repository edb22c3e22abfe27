/*
 * Renders the photo at a list index as a full-width square with rounded corners. A tap stores that
 * index in viewing, so the selected photo is identified by its position in items rather than its
 * URL. The items list must therefore keep the same order while viewing is set.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

internal class ProductPhotoItem(
    private val items: List<String>,
    private val viewing: MutableState<Int?>,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
                        Photo(
                            url = items[index],
                            modifier = Modifier
                                .fillMaxWidth()
                                .aspectRatio(1f)
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { viewing.value = index },
                        )
                    }
}
