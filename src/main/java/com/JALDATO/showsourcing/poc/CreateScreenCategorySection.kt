/*
 * Lets the user set a category by typing or by tapping a chip. Both paths write the same
 * caller-owned state, so the field and the chip row always show one value.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable
internal fun ColumnScope.CreateScreenCategorySection(
    chips: Chips,
    category: MutableState<String>,
) {
    OutlinedTextField(
        value = category.value, onValueChange = { category.value = it },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        label = { Text(stringResource(R.string.category) + " *") }
    )
    // The selection set holds just the current text, and tapping a chip replaces whatever was
    // typed.
    ChipRow(chips.categories, setOf(category.value), { category.value = it })
}
