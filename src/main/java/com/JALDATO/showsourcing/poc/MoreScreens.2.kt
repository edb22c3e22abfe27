package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

@Composable
fun SettingsScreen(defaults: Defaults, onSaved: () -> Unit, onSignOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    var pack by remember(defaults) { mutableStateOf(defaults.packagePrice.toString()) }
    var qty by remember(defaults) { mutableStateOf(defaults.containerQty.toString()) }
    var moq by remember(defaults) { mutableStateOf(defaults.moq.toString()) }
    var cost by remember(defaults) { mutableStateOf(defaults.containerCost.toString()) }
    var currency by remember(defaults) { mutableStateOf(defaults.currency) }
    var coo by remember(defaults) { mutableStateOf(defaults.coo) }
    var term by remember(defaults) { mutableStateOf(defaults.priceTerm) }
    var keepVendor by remember(defaults) { mutableStateOf(defaults.keepVendor) }
    var keepCategory by remember(defaults) { mutableStateOf(defaults.keepCategory) }
    var note by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Section(stringResource(R.string.account)) {
            // Falls back to the generic signed-in text when no email is known.
            Text(Backend.email ?: stringResource(R.string.signed_in))
            OutlinedButton(onClick = onSignOut) { Text(stringResource(R.string.sign_out)) }
        }
        Section(stringResource(R.string.new_products)) {
            Text(stringResource(R.string.settings_shared), style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Num(stringResource(R.string.package_cost), pack, Modifier.weight(1f)) { pack = it }
                Num(stringResource(R.string.moq), moq, Modifier.weight(1f)) { moq = it }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Num(stringResource(R.string.container_qty), qty, Modifier.weight(1f)) { qty = it }
                Num(stringResource(R.string.container_cost), cost, Modifier.weight(1f)) { cost = it }
            }
            ChipRow(listOf("USD", "EUR", "GBP", "CNY"), setOf(currency)) { currency = it }
            Text(stringResource(R.string.price_term), style = MaterialTheme.typography.labelMedium)
            ChipRow(listOf("FOB", "EXW", "CIF", "DDP"), setOf(term)) { term = it }
            OutlinedTextField(coo, { coo = it }, label = { Text(stringResource(R.string.country_of_origin)) },
                singleLine = true, modifier = Modifier.fillMaxWidth())
            Text(stringResource(R.string.settings_after_saving_keep), style = MaterialTheme.typography.labelMedium)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.vendor), modifier = Modifier.weight(1f)); Switch(keepVendor, { keepVendor = it })
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(stringResource(R.string.category), modifier = Modifier.weight(1f)); Switch(keepCategory, { keepCategory = it })
            }
            note?.let { Text(it) }
            Button(onClick = {
                // Only values that differ from the current defaults are sent.
                val patch = buildMap {
                    // Text that fails to parse is skipped without any message, so an invalid entry
                    // leaves the stored default unchanged. Prices are compared as exact Doubles.
                    pack.toDoubleOrNull()?.let { if (it != defaults.packagePrice) put("defaultPackage", JsonPrimitive(it)) }
                    // Counts are compared as Long, so typing "0500" against a default of 500
                    // parses to 500 and sends nothing.
                    qty.toLongOrNull()?.let { if (it != defaults.containerQty.toLong()) put("defaultContainerQty", JsonPrimitive(it)) }
                    moq.toLongOrNull()?.let { if (it != defaults.moq.toLong()) put("defaultMOQ", JsonPrimitive(it)) }
                    cost.toDoubleOrNull()?.let { if (it != defaults.containerCost) put("containerCost", JsonPrimitive(it)) }
                    if (currency != defaults.currency) put("defaultCurrency", JsonPrimitive(currency))
                    // The value is trimmed before both the comparison and the send, so an edit
                    // that only adds surrounding spaces sends nothing.
                    if (coo.trim() != defaults.coo) put("defaultCOO", JsonPrimitive(coo.trim()))
                    if (term != defaults.priceTerm) put("defaultPriceTerm", JsonPrimitive(term))
                    if (keepVendor != defaults.keepVendor) put("keepLastVendor", JsonPrimitive(keepVendor))
                    if (keepCategory != defaults.keepCategory) put("keepLastCategory", JsonPrimitive(keepCategory))
                }
                scope.launch {
                    // The patch is the map built when the button was clicked, and it is sent even
                    // when empty. onSaved runs only if updateSettings returns without throwing;
                    // otherwise the note shows the exception message.
                    note = try { Backend.updateSettings(patch); onSaved(); "Saved" } catch (e: Exception) { "Save failed: ${e.message}" }
                }
            }) { Text(stringResource(R.string.save_settings)) }
        }
        Section(stringResource(R.string.about)) { Text(stringResource(R.string.about_body), style = MaterialTheme.typography.bodySmall) }
    }
}
