/*
 * Turns picked image URIs into card shots, appends them, points adjusting at the first new card
 * and reads all cards into the vendor fields.
 */
package com.JALDATO.showsourcing.poc

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal suspend fun loadPickedCards(
    scope: CoroutineScope, uris: List<Uri>, context: Context, cards: MutableState<List<CardShot>>,
    adjusting: MutableState<Int?>, reading: MutableState<Boolean>,
    message: MutableState<String?>, name: MutableState<String>,
    contact: MutableState<String>, email: MutableState<String>,
    phone: MutableState<String>, website: MutableState<String>,
    wechat: MutableState<String>, address: MutableState<String>,
) {
    // A URI for which CardCrop.upright gives null is dropped, so picked may be shorter than uris.
    val picked = uris.mapNotNull { uri ->
        CardCrop.upright(context, uri)?.let { bitmap ->
            CardShot(bitmap, CardCrop.detect(bitmap))
        }
    }
    cards.value = cards.value + picked
    // With 2 cards held and 3 picked, the list grows to 5 and adjusting becomes 5 - 3 = 2; if
    // nothing loaded, no state changes.
    if (picked.isNotEmpty()) {
        // Adjusting starts at the first of the newly added cards.
        adjusting.value = cards.value.size - picked.size
        readCards(scope, reading, message, name, contact, email, phone, website, wechat, address, cards.value)
    }
}
