/*
 * Compose screens for a sourcing app: an alert list, a settings form for new-product defaults, an
 * add-vendor flow that captures business cards and reads their text, and an edit-vendor form. Each
 * screen keeps its inputs in remembered MutableState holders. The add and edit vendor screens pass
 * those holder objects, not their values, to top-level helpers and coroutines, so background work
 * writes straight back into the state the UI reads and recomposes from. The helpers that launch
 * work always set a busy or reading flag and clear the error message before launching, and reading
 * is lowered again once the card text read ends. The many one-line readers and setters only get or
 * set a holder's value.
 */
package com.JALDATO.showsourcing.poc

import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.JALDATO.showsourcing.BuildConfig
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive

/**
 * Shows a centered empty message when there are no alerts; otherwise shows a list, topped by a
 * mark-all button only while at least one alert is unread.
 */
@Composable
fun AlertsScreen(alerts: List<Alert>, onOpenProduct: (String) -> Unit, onChanged: () -> Unit) {
    // The scope belongs to this composition, so coroutines launched by the buttons are cancelled
    // when the screen leaves composition.
    val scope = rememberCoroutineScope()
    if (alerts.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.no_alerts))
        }
        // Returning early means the Column below is never composed for an empty list.
        return
    }
    Column(Modifier.fillMaxSize()) {
        // Recomputed on every recomposition from the current alerts. With 5 alerts of which 3 are
        // unread, the button label is formatted with 3, and the click sends exactly those 3.
        val unread = alerts.filter { !it.isRead }
        if (unread.isNotEmpty()) {
            TextButton(
                onClick = {
                    scope.launch {
                        // All unread alerts are marked in one request; onChanged runs whether or
                        // not it succeeded.
                        markAlertsRead(onChanged, unread)
                    }
                },
                modifier = Modifier.padding(horizontal = 8.dp)
            ) { Text(stringResource(R.string.mark_all_read, unread.size)) }
        }
        LazyColumn {
            // LazyColumn keys must be unique, so each alert id must appear only once in the list;
            // the key keeps item state tied to the alert and not to its position.
            items(alerts, key = { it.id }) { a ->
                ListItem(
                    headlineContent = { Text(a.title ?: stringResource(R.string.alert_fallback_title)) },
                    supportingContent = { Text(a.body.orEmpty()) },
                    // An alert about a product opens that product.
                    modifier = Modifier.clickable(enabled = a.productId != null) { a.productId?.let(onOpenProduct) },
                    trailingContent = {
                        IconButton(onClick = {
                            scope.launch {
                                // runCatching holds any exception from the delete, so onChanged
                                // still refreshes the list after a failed delete and no error is
                                // shown.
                                runCatching { TeamData.deleteAlert(a.id) }
                                onChanged()
                            }
                        }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.delete)) }
                    },
                    colors = if (a.isRead) ListItemDefaults.colors()
                    else ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                )
                // One divider follows every item, including the last.
                HorizontalDivider()
            }
        }
    }
}

/**
 * Edits text copies of the defaults and, on save, sends only the changed fields; onSaved and
 * onSignOut are left to the caller.
 */
@Composable
fun SettingsScreen(defaults: Defaults, onSaved: () -> Unit, onSignOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Keyed on defaults, so every field resets to the new values when an unequal Defaults arrives,
    // for example after a save refresh, dropping any unsaved edits. Numbers are held as text so
    // partial input such as "12." can be typed.
    var pack by remember(defaults) { mutableStateOf(defaults.packagePrice.toString()) }
    var qty by remember(defaults) { mutableStateOf(defaults.containerQty.toString()) }
    var moq by remember(defaults) { mutableStateOf(defaults.moq.toString()) }
    var cost by remember(defaults) { mutableStateOf(defaults.containerCost.toString()) }
    var currency by remember(defaults) { mutableStateOf(defaults.currency) }
    var coo by remember(defaults) { mutableStateOf(defaults.coo) }
    var term by remember(defaults) { mutableStateOf(defaults.priceTerm) }
    var keepVendor by remember(defaults) { mutableStateOf(defaults.keepVendor) }
    var keepCategory by remember(defaults) { mutableStateOf(defaults.keepCategory) }
    // Not keyed on defaults, so a save error shown here survives a change of defaults; it is
    // passed as the holder so saveSettings can write into it.
    val note = remember { mutableStateOf("") }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Section(stringResource(R.string.account)) {
            // Falls back to a generic signed-in label when the backend has no email.
            Text(Backend.email ?: stringResource(R.string.signed_in))
            OutlinedButton(onClick = onSignOut) { Text(stringResource(R.string.sign_out)) }
        }
        Section(stringResource(R.string.new_products)) {
            Text(stringResource(R.string.settings_shared), style = MaterialTheme.typography.bodySmall)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                // Each Num gets weight 1f, so the two fields split the row equally.
                Num(stringResource(R.string.package_cost), pack, Modifier.weight(1f)) { pack = it }
                Num(stringResource(R.string.moq), moq, Modifier.weight(1f)) { moq = it }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                Num(stringResource(R.string.container_qty), qty, Modifier.weight(1f)) { qty = it }
                Num(stringResource(R.string.container_cost), cost, Modifier.weight(1f)) { cost = it }
            }
            // The selection set holds only the current value, and a tap replaces it, so exactly
            // one currency is selected at a time.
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
            // The note line appears only when it holds text.
            note.value.takeIf { it.isNotEmpty() }?.let { Text(it) }
            Button(onClick = {
                // Only values that differ from the current defaults are sent.
                val patch = buildMap {
                    // Unparsable or empty text drops the field silently. For example, "abc" gives
                    // null, so no key is sent, and "2.50" against a default of 2.5 compares equal,
                    // so it is not sent either.
                    pack.toDoubleOrNull()?.let { if (it != defaults.packagePrice) put("defaultPackage", JsonPrimitive(it)) }
                    // Quantity is compared as a Long. "1.5" fails toLongOrNull and is skipped,
                    // while "40" against a default of 40 sends nothing.
                    qty.toLongOrNull()?.let { if (it != defaults.containerQty.toLong()) put("defaultContainerQty", JsonPrimitive(it)) }
                    moq.toLongOrNull()?.let { if (it != defaults.moq.toLong()) put("defaultMOQ", JsonPrimitive(it)) }
                    cost.toDoubleOrNull()?.let { if (it != defaults.containerCost) put("containerCost", JsonPrimitive(it)) }
                    if (currency != defaults.currency) put("defaultCurrency", JsonPrimitive(currency))
                    // The country is trimmed both for the comparison and for the value sent, so "
                    // Spain " against a stored "Spain" adds no key.
                    if (coo.trim() != defaults.coo) put("defaultCOO", JsonPrimitive(coo.trim()))
                    if (term != defaults.priceTerm) put("defaultPriceTerm", JsonPrimitive(term))
                    if (keepVendor != defaults.keepVendor) put("keepLastVendor", JsonPrimitive(keepVendor))
                    if (keepCategory != defaults.keepCategory) put("keepLastCategory", JsonPrimitive(keepCategory))
                }
                scope.launch {
                    // The patch is the map built when the button was clicked. onSaved runs only
                    // if the save returns without throwing; otherwise the note shows the reason.
                    saveSettings(patch, onSaved, note)
                }
            }) { Text(stringResource(R.string.save_settings)) }
        }
        // The version shown is the build's VERSION_NAME.
        Section(stringResource(R.string.about)) { Text(stringResource(R.string.about_version, BuildConfig.VERSION_NAME), style = MaterialTheme.typography.bodySmall) }
    }
}

// Small state readers and writers used by the settings screen, plus the Num text field composable.

private fun settingsScreenText13(state: MutableState<String>): String {
    // Reads the holder's current value; the same pattern repeats in the readers that follow.
    return state.value
}

private fun settingsScreenText16(state: MutableState<String>): String {
    return state.value
}

private fun settingsScreenText19(state: MutableState<String>): String {
    return state.value
}

private fun settingsScreenText22(state: MutableState<String>): String {
    return state.value
}

private fun settingsScreenText25(state: MutableState<String>): String {
    return state.value
}

private fun settingsScreenText28(state: MutableState<String>): String {
    return state.value
}

private fun settingsScreenText31(state: MutableState<String>): String {
    return state.value
}

/**
 * Boolean reader; pairs with the setter that follows, which writes the same holder.
 */
private fun settingsScreenFlag34(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes the flag through the holder, so any composition reading it recomposes.
 */
private fun settingsScreenSetFlag35(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun settingsScreenFlag37(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun settingsScreenSetFlag38(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun settingsScreenText40(state: MutableState<String>): String {
    return state.value
}

/**
 * Decimal only chooses the soft keyboard; any text is still accepted, and the numbers are checked
 * only when the save parses them.
 */
@Composable
private fun Num(label: String, value: String, modifier: Modifier, onValueChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}

/**
 * Capture business cards (camera or gallery) with OCR, then a fully editable prefilled form.
 * [onDone] gets false on cancel and true once the vendor is saved.
 */
@Composable
fun AddVendorScreen(onDone: (Boolean) -> Unit) {
    // The Android context is needed by the picked-image loader to open the returned content URIs.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Each field keeps both the holder (nameState) and a delegate (company); the UI reads and
    // writes through the delegate, and the top-level helpers receive the holder so they can fill
    // the field from a coroutine.
    val nameState = remember { mutableStateOf("") }
    var company by nameState
    val contactState = remember { mutableStateOf("") }
    var contact by contactState
    val emailState = remember { mutableStateOf("") }
    var email by emailState
    val phoneState = remember { mutableStateOf("") }
    var phone by phoneState
    val websiteState = remember { mutableStateOf("") }
    var website by websiteState
    val wechatState = remember { mutableStateOf("") }
    var wechat by wechatState
    val addressState = remember { mutableStateOf("") }
    var address by addressState
    // The list is always replaced and never mutated in place, so each change is a new value that
    // triggers recomposition.
    val cardsState = remember { mutableStateOf<List<CardShot>>(emptyList()) }
    var cards by cardsState
    var showPhotoDialog by remember { mutableStateOf(false) }
    // True while the card camera is open.
    val shooting = remember { mutableStateOf(false) }
    val adjustingState = remember { mutableStateOf<Int?>(null) } // index of the card being cropped
    var adjusting by adjustingState
    val readingState = remember { mutableStateOf(false) }
    val reading by readingState
    val busyState = remember { mutableStateOf(false) }
    val busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    val error by errorState

    // System photo picker, up to 6 images.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(6)) { uris ->
        adjusting = null
        // Any open crop dialog is closed before the picked images are handled; an empty result is
        // ignored by onLibraryPicked.
        onLibraryPicked(
            scope, context, cardsState, adjustingState, readingState, errorState,
            nameState, contactState, emailState, phoneState, websiteState, wechatState, addressState, uris,
        )
    }

    // All three dialogs share these properties: full width, and not inset by the system windows.
    val properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)

    // The source dialog closes itself before turning the camera on, so it and the camera dialog
    // are never shown together; Cancel only closes it.
    if (showPhotoDialog) {
        Dialog(onDismissRequest = { showPhotoDialog = false }, properties = properties) {
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.add_card_photo), style = MaterialTheme.typography.titleMedium)
                    TextButton(
                        onClick = { showPhotoDialog = false; shooting.value = true },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.PhotoCamera, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.take_card_photo))
                    }
                    TextButton(
                        onClick = { showPhotoDialog = false },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.cancel))
                    }
                }
            }
        }
    }

    // AddVendorScreenCameraContent returns a composable lambda, which is called here at once with
    // the trailing parentheses.
    if (shooting.value) {
        Dialog(onDismissRequest = { shooting.value = false }, properties = properties) {
            // New shots are added to the cards and read right away.
            AddVendorScreenCameraContent(
                scope, shooting, cardsState, readingState, errorState,
                nameState, contactState, emailState, phoneState, websiteState, wechatState, addressState,
            )()
        }
    }

    // Hand-adjust the crop for the selected card; applying writes the chosen quad back to that card.
    adjusting?.let { idx ->
        val target = cards.getOrNull(idx)
        // The held index can point past the list, for example when index 1 was kept and one of two
        // cards was removed; getOrNull then gives null, and the index is cleared instead of
        // opening a dialog.
        if (target == null) { adjusting = null } else {
            Dialog(onDismissRequest = { adjusting = null }, properties = properties) {
                // Cancel just clears the index. Apply replaces only card idx with a copy carrying
                // the new quad in a fresh list, so its thumbnail crops again and the read later
                // uses the new quad.
                CropEditor(
                    target.photo,
                    target.quad,
                    { adjusting = null },
                    { q ->
                        cards = cards.toMutableList().also { it[idx] = target.copy(quad = q) }
                        adjusting = null
                    }
                )
            }
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(stringResource(R.string.new_vendor), style = MaterialTheme.typography.headlineSmall)
        // One strip of card thumbnails, each with a remove control; the add-tile (and its
        // camera source dialog) sits at the end.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Indices here are positions in the current list, so removing a card shifts the
            // numbers of the cards after it.
            cards.forEachIndexed { i, c ->
                Box {
                    // Remembered per card value, so the crop runs again only when the photo or
                    // quad changes, not on every recomposition.
                    val bitmap = remember(c) { CardCrop.crop(c.photo, c.quad).asImageBitmap() }
                    // Width follows the cropped bitmap's ratio at a fixed 110dp height. A 1000×600
                    // crop gives a ratio of about 1.67, so a tile about 183dp wide.
                    Image(
                        bitmap = bitmap,
                        contentDescription = stringResource(R.string.card_tap_to_adjust, i + 1),
                        modifier = Modifier
                            .height(110.dp)
                            .aspectRatio(bitmap.width.toFloat() / bitmap.height)
                            .clip(RoundedCornerShape(10.dp))
                            .clickable { adjusting = i },
                        contentScale = ContentScale.Crop
                    )
                    // Filtering by index builds a new list without card i; the others keep their
                    // order.
                    IconButton(onClick = { cards = cards.filterIndexed { j, _ -> j != i } }, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.remove_card_n, i + 1))
                    }
                }
            }
            // A fixed 170×110dp tile at the end of the strip opens the source dialog.
            Box(
                modifier = Modifier
                    .size(width = 170.dp, height = 110.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant)
                    .clickable { showPhotoDialog = true },
                contentAlignment = Alignment.Center
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.AddAPhoto, contentDescription = null)
                    // The label switches from the first-photo prompt to the add-another prompt
                    // once any card exists.
                    Text(stringResource(if (cards.isEmpty()) R.string.photo_of_business_card else R.string.add_card_photo))
                }
            }
        }
        // Opens the system picker limited to images; its result goes to the launcher callback
        // above.
        TextButton(onClick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) { Text(stringResource(R.string.choose_card_photos)) }
        // The spinner row shows only while a card read is running.
        if (reading) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            Text(stringResource(R.string.reading_card))
        }
        // The label, value and setter triples are rebuilt on each composition and destructured, so
        // every field renders the same way.
        listOf(
            Triple(stringResource(R.string.company_name), company) { v: String -> company = v },
            Triple(stringResource(R.string.contact_person), contact) { v: String -> contact = v },
            Triple(stringResource(R.string.email), email) { v: String -> email = v },
            Triple(stringResource(R.string.phone), phone) { v: String -> phone = v },
            Triple(stringResource(R.string.website), website) { v: String -> website = v },
            Triple(stringResource(R.string.wechat), wechat) { v: String -> wechat = v },
            Triple(stringResource(R.string.address), address) { v: String -> address = v }
        ).forEach { (label, value, set) ->
            OutlinedTextField(value = value, onValueChange = set, label = { Text(label) }, modifier = Modifier.fillMaxWidth(), singleLine = true)
        }
        // Shows the last read or save error, if any.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Cancel reports false and is disabled only while a save is running.
            OutlinedButton(onClick = { onDone(false) }, enabled = !busy) { Text(stringResource(R.string.cancel)) }
            // Save stays disabled while saving, while cards are being read, or while the company
            // name is empty or only whitespace.
            Button(
                onClick = {
                    // Each card photo goes up with its current quad, including any hand adjustment.
                    onSaveTapped(
                        scope, busyState, errorState, nameState, contactState, emailState, phoneState,
                        websiteState, wechatState, addressState, cardsState, onDone,
                    )
                },
                enabled = !busy && !reading && company.isNotBlank()
            ) { Text(stringResource(if (busy) R.string.saving else R.string.save_vendor)) }
        }
    }
}

/**
 * These readers are used by readCards to check whether a field is still blank before filling it.
 */
internal fun readName(state: MutableState<String>): String = state.value

internal fun readContact(state: MutableState<String>): String = state.value

internal fun readEmail(state: MutableState<String>): String = state.value

internal fun readPhone(state: MutableState<String>): String = state.value

internal fun readWebsite(state: MutableState<String>): String = state.value

internal fun readWechat(state: MutableState<String>): String = state.value

internal fun readAddress(state: MutableState<String>): String = state.value

/**
 * Returns the current card list held by the holder.
 */
internal fun readShots(state: MutableState<List<CardShot>>): List<CardShot> = state.value

private fun readScanning(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the camera-open flag through the holder that the screen reads.
 */
internal fun setScanning(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCropIndex(state: MutableState<Int?>): Int? = state.value

private fun readReading(state: MutableState<Boolean>): Boolean = state.value

private fun setReading(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readSaving(state: MutableState<Boolean>): Boolean = state.value

/**
 * Used by onSaveTapped to raise the saving flag that disables both buttons.
 */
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
    // Reading is raised and the old message cleared synchronously, before the coroutine starts, so
    // the spinner shows and the previous error disappears at once.
    setReading(reading, true)
    setMessage(message, null)
    scope.launch {
        runCatching {
            // Every shot is cropped with its current quad and all crops go in one call; any
            // exception from cropping or reading lands in onFailure.
            CardReader.read(all.map { CardCrop.crop(it.photo, it.quad) })
        }.onSuccess { fields ->
            if (fields == null) {
                setMessage(message, tr(R.string.no_text_on_card))
            } else {
                // Only blank fields are filled, so text the user already typed is kept. For
                // example, a typed company name stays even if the card reads a different one,
                // while an empty email field takes the card's email.
                if (readName(name).isBlank()) setName(name, fields.name)
                if (readContact(contact).isBlank()) setContact(contact, fields.contact)
                if (readEmail(email).isBlank()) setEmail(email, fields.email)
                if (readPhone(phone).isBlank()) setPhone(phone, fields.phone)
                if (readWebsite(website).isBlank()) setWebsite(website, fields.website)
                if (readWechat(wechat).isBlank()) setWechat(wechat, fields.wechat)
                if (readAddress(address).isBlank()) setAddress(address, fields.address)
            }
        }.onFailure { setMessage(message, tr(R.string.could_not_read_card, friendly(it))) }
        // Runs after both success and failure, because runCatching holds the exception instead of
        // letting it end the coroutine.
        setReading(reading, false)
    }
}

/**
 * Starts loading picked images into cards; all field holders are passed through so the load can go
 * on to fill them.
 */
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
    // The picker returns an empty list when the user cancels, so nothing is launched.
    if (picked.isEmpty()) return
    scope.launch {
        loadPickedCards(
            scope, picked, context, shots, cropIndex,
            reading, message, name, contact, email, phone, website, wechat, address,
        )
    }
}

/**
 * Entry point for the Save button; extra is the card list holder, and onDone is handed on for the
 * save to report completion.
 */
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
    extra: MutableState<List<CardShot>>,
    onDone: (Boolean) -> Unit,
) {
    // Saving is raised and the message cleared before launching, so both buttons disable on the
    // next frame, before the save runs.
    setSaving(saving, true)
    setMessage(message, null)
    scope.launch {
        saveVendor(
            name, contact, email, phone, website, wechat, address, extra,
            onDone, message, saving,
        )
    }
}

/** 编辑供应商 — preloaded from the vendor. */
@Composable
fun EditVendorScreen(v: VendorRow, onDone: (saved: Boolean) -> Unit) {
    // Edits an existing vendor; each multi-valued contact field shows and edits only the first
    // entry of its list.
    val scope = rememberCoroutineScope()
    // remember has no key, so a different vendor passed at the same composition position keeps the
    // old field values.
    val nameState = remember { mutableStateOf(v.name ?: "") }
    var name by nameState
    val contactState = remember { mutableStateOf(v.getContactList().firstOrNull() ?: "") }
    var contact by contactState
    val emailState = remember { mutableStateOf(v.getEmailList().firstOrNull() ?: "") }
    var email by emailState
    val phoneState = remember { mutableStateOf(v.getPhoneList().firstOrNull() ?: "") }
    var phone by phoneState
    val urlState = remember { mutableStateOf(v.getUrlList().firstOrNull() ?: "") }
    var url by urlState
    val wechatState = remember { mutableStateOf(v.getWechatList().firstOrNull() ?: "") }
    var wechat by wechatState
    val addressState = remember { mutableStateOf(v.getAddressList().firstOrNull() ?: "") }
    var address by addressState
    val notesState = remember { mutableStateOf(v.notes ?: "") }
    var notes by notesState
    val busyState = remember { mutableStateOf(false) }
    var busy by busyState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    Column(
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text(stringResource(R.string.edit_vendor), style = MaterialTheme.typography.headlineSmall)
        // A local composable so each single-line field is built the same way.
        @Composable fun f(label: String, value: String, onChange: (String) -> Unit) =
            OutlinedTextField(value = value, onValueChange = onChange, label = { Text(label) }, singleLine = true, modifier = Modifier.fillMaxWidth())
        f(stringResource(R.string.company_name), name) { name = it }
        f(stringResource(R.string.contact_person), contact) { contact = it }
        f(stringResource(R.string.email), email) { email = it }
        f(stringResource(R.string.phone), phone) { phone = it }
        f(stringResource(R.string.website), url) { url = it }
        f(stringResource(R.string.wechat), wechat) { wechat = it }
        f(stringResource(R.string.address), address) { address = it }
        // Notes alone are multi-line, starting at two lines.
        OutlinedTextField(
            value = notes, onValueChange = { notes = it },
            label = { Text(stringResource(R.string.notes)) }, minLines = 2,
            modifier = Modifier.fillMaxWidth(),
        )
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onClick = { onDone(false) }, enabled = !busy) { Text(stringResource(R.string.cancel)) }
            // Busy is raised and the error cleared before launching; the save receives the
            // holders, so it can lower busy and set the error itself.
            Button(
                onClick = {
                    busy = true; error = null
                    scope.launch {
                        // A refusal or a failure shows its reason and re-enables both buttons.
                        saveVendorEdit(
                            v, nameState, contactState, emailState, phoneState, urlState, wechatState,
                            addressState, notesState, onDone, errorState, busyState,
                        )
                    }
                },
                enabled = !busy && name.isNotBlank(),
            ) { Text(stringResource(if (busy) R.string.saving else R.string.save_changes)) }
        }
    }
}

/**
 * Reads a text holder; the readers that follow do the same.
 */
internal fun editVendorScreenLambda132(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda135(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda138(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda141(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda144(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda147(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda150(state: MutableState<String>): String {
    return state.value
}

internal fun editVendorScreenLambda153(state: MutableState<String>): String {
    return state.value
}

/**
 * Boolean reader for a flag holder.
 */
private fun editVendorScreenLambda156(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writes the flag through its holder.
 */
internal fun editVendorScreenLambda157(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun editVendorScreenLambda159(state: MutableState<String>): String {
    return state.value
}

/**
 * Text setters; each replaces the holder's value, which recomposes any field reading it.
 */
private fun settingsScreenLambda14(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda17(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda20(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda23(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda26(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda29(state: MutableState<String>, value: String) {
    state.value = value
}

private fun settingsScreenLambda32(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun settingsScreenLambda41(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Used by readCards to fill a blank company field from the card read.
 */
private fun setName(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setContact(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setEmail(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setPhone(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setWebsite(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setWechat(state: MutableState<String>, value: String) {
    state.value = value
}

private fun setAddress(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Replaces the whole card list, which keeps the replace-don't-mutate rule for card state.
 */
internal fun addVendorScreenLambda68(state: MutableState<List<CardShot>>, list: List<CardShot>) {
    state.value = list
}

/**
 * Sets or clears the held crop index; null closes the crop dialog.
 */
internal fun addVendorScreenLambda74(
    state: MutableState<Int?>,
    value: Int?
) {
    state.value = value
}

internal fun addVendorScreenLambda83(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda133(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda136(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda139(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda142(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda145(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda148(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda151(state: MutableState<String>, value: String) {
    state.value = value
}

private fun editVendorScreenLambda154(state: MutableState<String>, value: String) {
    state.value = value
}

/**
 * Used by readCards and onSaveTapped; null clears the error line, and a string shows it.
 */
internal fun setMessage(state: MutableState<String?>, value: String?) {
    state.value = value
}
