/*
 * Collects a price amount with its currency and price term, all held in caller-owned state that
 * the enclosing screen reads back. The amount is typed, while currency and term are picked from
 * chip rows. The term choice also feeds the price field's label.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import com.JALDATO.showsourcing.R

@Composable
internal fun ColumnScope.CreateScreenPriceSection(
    price: MutableState<String>,
    term: MutableState<String>,
    currency: MutableState<String>,
) {
    // The decimal keyboard only shapes input; every edit is stored as the raw string without
    // parsing or validation here.
    OutlinedTextField(
        value = price.value, onValueChange = { price.value = it },
        modifier = Modifier.fillMaxWidth(), singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        label = { PriceTermLabel(term) })
    // Each row gets a one-element selection set, so only one currency and one term are marked at a
    // time.
    ChipRow(currencies, setOf(currency.value), { currency.value = it })
    ChipRow(priceTerms, setOf(term.value), { term.value = it })
}

/** The price field's label names the chosen price term. */
@Composable
fun PriceTermLabel(term: MutableState<String>) {
    // Reading term.value here makes the label recompose with the new term when a term chip is
    // tapped.
    Text(stringResource(R.string.price_with_term, term.value))
}
