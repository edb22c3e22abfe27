/*
 * Sends the vendor fields' current values to Backend as one VendorEdit for the given row and
 * reports the result. Only a true result calls onSaved; a false result or a thrown error sets
 * notice instead.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R

internal suspend fun saveVendorEdit(
    row: VendorRow,
    vendorName: MutableState<String>,
    contactName: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    website: MutableState<String>,
    wechat: MutableState<String>,
    address: MutableState<String>,
    notes: MutableState<String>,
    onSaved: (Boolean) -> Unit,
    notice: MutableState<String?>,
    saving: MutableState<Boolean>,
) {
    runCatching {
        // Values go in by position, so their order must match VendorEdit's parameters.
        Backend.updateVendor(
            row,
            Backend.VendorEdit(
                vendorName.value,
                contactName.value,
                email.value,
                phone.value,
                website.value,
                wechat.value,
                address.value,
                notes.value,
            ),
        )
    }.onSuccess { ok ->
        if (ok) {
            onSaved(true)
        } else {
            notice.value = tr(R.string.not_saved_no_permission_vendor)
        }
    }.onFailure { e ->
        notice.value = tr(R.string.not_saved, friendly(e))
    }
    // Reached on every outcome, so saving is cleared even after a failure, and only after onSaved
    // has run.
    saving.value = false
}
