/*
 * Saves the product form. With no existing row, it queues the draft offline under a new random id
 * and flushes; otherwise it edits the row through Backend. Outcomes go into the caller's states, a
 * message on success or failure, and busy is reset last. Only a successful create runs
 * clearForNext, which resets the fields before onSaved.
 */
package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import com.JALDATO.showsourcing.R
import java.util.UUID

suspend fun saveProductTask(
    row: ProductRow?,
    draft: Backend.Draft,
    onSaved: () -> Unit,
    saved: MutableState<String?>,
    defaults: Defaults,
    photos: MutableState<List<Bitmap>>,
    cards: MutableState<List<CardShot>>,
    cardInfo: MutableState<CardFields?>,
    price: MutableState<String>,
    tariff: MutableState<String>,
    tags: MutableState<Set<String>>,
    tagText: MutableState<String>,
    venue: MutableState<String>,
    status: MutableState<String>,
    notes: MutableState<String>,
    pack: MutableState<String>,
    moq: MutableState<String>,
    qty: MutableState<String>,
    coo: MutableState<Set<String>>,
    term: MutableState<String>,
    currency: MutableState<String>,
    vendorText: MutableState<String>,
    vendor: MutableState<VendorRow?>,
    category: MutableState<String>,
    message: MutableState<String?>,
    kept: MutableState<List<String>>,
    busy: MutableState<Boolean>
) {
    if (row === null) {
        val added = runCatching {
            // Each create queues under a freshly generated UUID, so repeated saves never share a
            // key.
            Offline.add(UUID.randomUUID().toString(), draft)
            Offline.flush()
        }
        added.onSuccess { firmly ->
            if (firmly > 0)
                saved.value = tr(R.string.saved_on_phone)
            else
                saved.value = tr(R.string.saved_ok)
            // Clears the form before onSaved, so the caller already sees reset fields; vendor and
            // category may stay, per the defaults.
            clearForNext(defaults, photos, cards, cardInfo, price, tariff,
                tags, tagText, venue, status, notes, pack, moq, qty, coo, term,
                currency, vendorText, vendor, category)
            onSaved()
        }
        // On failure nothing is cleared and onSaved is skipped, so the entries remain for another
        // try.
        added.onFailure { message.value = tr(R.string.not_saved, friendly(it)) }
    } else {
        // This local saved shadows the saved parameter, so the edit branch never sets the saved
        // message; kept.value goes along with the draft.
        val saved = runCatching { Backend.editProduct(row, draft, kept.value) }
        // A false result sets the no-permission message instead of calling onSaved.
        saved.onSuccess { ok -> if (ok) onSaved()
            else message.value = tr(R.string.not_saved_no_permission_product) }
        saved.onFailure { message.value = tr(R.string.not_saved, friendly(it)) }
    }
    // Reached after either branch because runCatching absorbs the save calls' exceptions, so the
    // label stops showing saving.
    busy.value = false
}

// Resets the form for the next product; vendor and category survive if the defaults say so.
// The states are CreateScreen's, read here under its own names.
fun clearForNext(
    defaults: Defaults,
    photosState: MutableState<List<Bitmap>>,
    cardShotsState: MutableState<List<CardShot>>,
    cardFieldsState: MutableState<CardFields?>,
    fobTextState: MutableState<String>,
    tariffTextState: MutableState<String>,
    tagsState: MutableState<Set<String>>,
    tagInputState: MutableState<String>,
    venueState: MutableState<String>,
    statusState: MutableState<String>,
    specsState: MutableState<String>,
    packagePriceTextState: MutableState<String>,
    moqTextState: MutableState<String>,
    containerQtyTextState: MutableState<String>,
    cooState: MutableState<Set<String>>,
    priceTermState: MutableState<String>,
    currencyState: MutableState<String>,
    vendorState: MutableState<String>,
    pickedVendorState: MutableState<VendorRow?>,
    categoryState: MutableState<String>,
) {
    // Delegating with by lets the plain assignments below write straight into the caller's
    // MutableState objects.
    var photos by photosState
    var cardShots by cardShotsState
    var cardFields by cardFieldsState
    var fobText by fobTextState
    var tariffText by tariffTextState
    var tags by tagsState
    var tagInput by tagInputState
    var venue by venueState
    var status by statusState
    var specs by specsState
    var packagePriceText by packagePriceTextState
    var moqText by moqTextState
    var containerQtyText by containerQtyTextState
    var coo by cooState
    var priceTerm by priceTermState
    var currency by currencyState
    var vendor by vendorState
    var pickedVendor by pickedVendorState
    var category by categoryState
    photos = emptyList()
    cardShots = emptyList()
    cardFields = null
    fobText = ""
    tariffText = ""
    tags = emptySet()
    tagInput = ""
    venue = ""
    status = ""
    specs = ""
    packagePriceText = plain(defaults.packagePrice)
    moqText = defaults.moq.toString()
    containerQtyText = defaults.containerQty.toString()
    // A blank default country yields an empty set; any other value gives a one-element set.
    coo = setOfNotNull(defaults.coo.takeIf { it.isNotBlank() })
    priceTerm = defaults.priceTerm
    currency = defaults.currency
    // With keepVendor set, both the typed vendor text and the picked vendor row carry over to the
    // next product.
    if (!defaults.keepVendor) {
        vendor = ""
        pickedVendor = null
    }
    if (!defaults.keepCategory) {
        category = ""
    }
}
