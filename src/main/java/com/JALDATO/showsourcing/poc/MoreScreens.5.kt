package com.JALDATO.showsourcing.poc

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun readName(state: MutableState<String>): String = state.value

internal fun readContact(state: MutableState<String>): String = state.value

internal fun readEmail(state: MutableState<String>): String = state.value

internal fun readPhone(state: MutableState<String>): String = state.value

internal fun readWebsite(state: MutableState<String>): String = state.value

internal fun readWechat(state: MutableState<String>): String = state.value

internal fun readAddress(state: MutableState<String>): String = state.value

internal fun readShots(state: MutableState<List<CardShot>>): List<CardShot> = state.value

private fun readScanning(state: MutableState<Boolean>): Boolean = state.value

internal fun setScanning(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCropIndex(state: MutableState<Int?>): Int? = state.value

private fun readReading(state: MutableState<Boolean>): Boolean = state.value

private fun setReading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSaving(state: MutableState<Boolean>): Boolean = state.value

internal fun setSaving(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readMessage(state: MutableState<String?>): String? = state.value

// Crops every shot, reads the card text and fills only the vendor fields that are still blank.
internal fun readCards(
    scope: CoroutineScope,
    reading: MutableState<Boolean>,
    message: MutableState<String?>,
    name: MutableState<String>,
    contact: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    website: MutableState<String>,
    wechat: MutableState<String>,
    address: MutableState<String>,
    all: List<CardShot>,
) {
    // The busy flag is set and the old message cleared before launching, so the UI updates right
    // away and no stale error stays visible during the read.
    setReading(reading, true)
    setMessage(message, null)
    scope.launch {
        runCatching {
            // Each shot is cropped to its own quad first, and all crops go to one read call. A
            // failure in any single crop fails the whole read and lands in onFailure.
            CardReader.read(all.map { CardCrop.crop(it.photo, it.quad) })
        }.onSuccess { fields ->
            if (fields == null) {
                // A null result means no text was found on the card, which is reported differently
                // from a read error.
                setMessage(message, tr(R.string.no_text_on_card))
            } else {
                // Only blank fields are filled, so anything the user already typed is never
                // overwritten by card text. A field holding only spaces counts as blank and gets
                // replaced.
                if (readName(name).isBlank()) setName(name, fields.name)
                if (readContact(contact).isBlank()) setContact(contact, fields.contact)
                if (readEmail(email).isBlank()) setEmail(email, fields.email)
                if (readPhone(phone).isBlank()) setPhone(phone, fields.phone)
                if (readWebsite(website).isBlank()) setWebsite(website, fields.website)
                if (readWechat(wechat).isBlank()) setWechat(wechat, fields.wechat)
                if (readAddress(address).isBlank()) setAddress(address, fields.address)
            }
        }.onFailure { setMessage(message, tr(R.string.could_not_read_card, friendly(it))) }
        // This runs after either outcome, so the busy flag clears whether reading succeeded or
        // failed.
        setReading(reading, false)
    }
}

private fun onLibraryPicked(
    scope: CoroutineScope,
    context: Context,
    shots: MutableState<List<CardShot>>,
    cropIndex: MutableState<Int?>,
    reading: MutableState<Boolean>,
    message: MutableState<String?>,
    name: MutableState<String>,
    contact: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    website: MutableState<String>,
    wechat: MutableState<String>,
    address: MutableState<String>,
    picked: List<Uri>,
) {
    // An empty pick launches nothing, so no import or read starts.
    if (picked.isEmpty()) return
    scope.launch {
        importPickedShots(
            picked, context, shots, cropIndex, scope,
            reading, message, name, contact, email, phone, website, wechat, address,
        )
    }
}

private fun onSaveTapped(
    scope: CoroutineScope,
    saving: MutableState<Boolean>,
    message: MutableState<String?>,
    name: MutableState<String>,
    contact: MutableState<String>,
    email: MutableState<String>,
    phone: MutableState<String>,
    website: MutableState<String>,
    wechat: MutableState<String>,
    address: MutableState<String>,
    extra: MutableState<String>,
    onDone: (Any?) -> Unit,
) {
    // As with reading, the flag is set before launching so a second tap can be shown as busy at
    // once.
    setSaving(saving, true)
    setMessage(message, null)
    scope.launch {
        saveVendorEntry(
            name, contact, email, phone, website, wechat, address, extra,
            onDone, message, saving,
        )
    }
}
