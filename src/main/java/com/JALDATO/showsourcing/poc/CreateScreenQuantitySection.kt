/*
 * Lays out four numeric inputs (pack, tariff, moq and qty) in two rows of two. Each field writes
 * its text straight back to a caller-owned state, so the screen holding those states sees every
 * edit immediately.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

@Composable
internal fun ColumnScope.CreateScreenQuantitySection(
    pack: MutableState<String>,
    tariff: MutableState<String>,
    moq: MutableState<String>,
    qty: MutableState<String>,
) {
    // Giving both fields weight 1f splits the row's width evenly after the 8dp gap. Top alignment
    // keeps their tops level if their heights differ.
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        NumberField(stringResource(R.string.package_label), pack.value, Modifier.weight(1f)) { pack.value = it }
        NumberField(stringResource(R.string.tariff_pct), tariff.value, Modifier.weight(1f)) { tariff.value = it }
    }
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
        NumberField(stringResource(R.string.moq), moq.value, Modifier.weight(1f)) { moq.value = it }
        NumberField(stringResource(R.string.ctnr_qty), qty.value, Modifier.weight(1f)) { qty.value = it }
    }
}
