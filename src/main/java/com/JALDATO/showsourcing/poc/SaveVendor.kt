/*
 * Sends the vendor form and card photos to the backend and reports the outcome: onDone(true) on
 * success, a translated not-saved message on failure, and busy cleared in both cases.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R

internal suspend fun saveVendor(
    name: MutableState<String>, contact: MutableState<String>,
    email: MutableState<String>, phone: MutableState<String>, website: MutableState<String>,
    wechat: MutableState<String>, address: MutableState<String>,
    cards: MutableState<List<CardShot>>, onDone: (Boolean) -> Unit,
    message: MutableState<String?>, busy: MutableState<Boolean>,
) {
    // Any exception from building the draft or from createVendor lands in onFailure, so onDone is
    // never called with false here.
    runCatching {
        val call = Backend.VendorDraft(
            name = name.value,
            contact = contact.value,
            email = email.value,
            phone = phone.value,
            website = website.value,
            wechat = wechat.value,
            address = address.value,
            // Each card photo goes up scaled to 2048 as JPEG, together with its detected quad.
            cards = cards.value
                .map { jpeg(scaled(it.photo, 2048)!!) to it.quad },
        )
        Backend.createVendor(call)
    }.onSuccess { onDone(true) }
        .onFailure { message.value = tr(R.string.not_saved, it.friendly()) }
    // Runs after either outcome, so busy ends false whether the save worked or not.
    busy.value = false
}
