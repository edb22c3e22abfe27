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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch

/** 编辑供应商 — preloaded from the vendor. */
@Composable
fun EditVendorScreen(v: VendorRow, onDone: (saved: Boolean) -> Unit) {
    val scope = rememberCoroutineScope()
    // remember has no key, so the fields are filled once from v and are not reloaded if a
    // different v is passed later.
    var name by remember { mutableStateOf(v.name ?: "") }
    // Only the first entry of each list is loaded for editing; an empty list gives an empty field.
    var contact by remember { mutableStateOf(v.contactList.firstOrNull() ?: "") }
    var email by remember { mutableStateOf(v.emailList.firstOrNull() ?: "") }
    var phone by remember { mutableStateOf(v.phoneList.firstOrNull() ?: "") }
    var url by remember { mutableStateOf(v.urlList.firstOrNull() ?: "") }
    var wechat by remember { mutableStateOf(v.wechatList.firstOrNull() ?: "") }
    var address by remember { mutableStateOf(v.addressList.firstOrNull() ?: "") }
    var notes by remember { mutableStateOf(v.notes ?: "") }
    // While true, both buttons are disabled so a second save cannot start before the first
    // returns.
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.edit_vendor), style = MaterialTheme.typography.headlineSmall)
        // Local helper for the single-line, full-width fields. Notes uses its own field because it
        // is multi-line.
        @Composable fun f(label: String, value: String, onChange: (String) -> Unit) =
            OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        f(stringResource(R.string.company_name), name) { name = it }
        f(stringResource(R.string.contact_person), contact) { contact = it }
        f(stringResource(R.string.email), email) { email = it }
        f(stringResource(R.string.phone), phone) { phone = it }
        f(stringResource(R.string.website), url) { url = it }
        f(stringResource(R.string.wechat), wechat) { wechat = it }
        f(stringResource(R.string.address), address) { address = it }
        OutlinedTextField(
            value = notes, onValueChange = { notes = it },
            label = { Text(stringResource(R.string.notes)) }, minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        // The error stays visible until the next save attempt clears it.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { onDone(false) }, enabled = !busy) { Text(stringResource(R.string.cancel)) }
            Button(
                onClick = {
                    busy = true; error = null
                    scope.launch {
                        // Text fields send null when blank, while list fields send an empty list
                        // to clear them. Each list is sent with at most one entry, the one edited
                        // here.
                        val resp = SupplierService.patchVendor(
                            v.id,
                            mapOf(
                                "name" to name.ifBlank { null },
                                "primary_contact" to contact.ifBlank { null },
                                "emails" to if (email.isBlank()) emptyList<String>() else listOf(email),
                                "phones" to if (phone.isBlank()) emptyList<String>() else listOf(phone),
                                "websites" to if (url.isBlank()) emptyList<String>() else listOf(url),
                                "wechat_ids" to if (wechat.isBlank()) emptyList<String>() else listOf(wechat),
                                "addresses" to if (address.isBlank()) emptyList<String>() else listOf(address),
                                "notes" to notes.ifBlank { null },
                            ),
                        )
                        busy = false
                        // A null response counts as failure. busy is reset first, so both buttons
                        // re-enable and the user can retry or cancel.
                        if (resp == null) error = "保存失败 / Save failed"
                        else onDone(true)
                    }
                },
                enabled = !busy && name.isNotBlank(),
            ) { Text(stringResource(if (busy) R.string.saving else R.string.save_changes)) }
        }
    }
}
