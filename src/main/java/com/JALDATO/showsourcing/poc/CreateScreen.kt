/*
 * Shows the product form for both adding and editing a product and turns its inputs into a
 * `Backend.Draft` on save. Every field lives in remembered Compose state. Most fields keep both
 * the `MutableState` holder and a delegated var, so the holders can be handed to the section
 * composables and to `saveProductTask`, which write back into the same state. Photos come from a
 * full-screen camera dialog or the system picker. Card shots are cropped and read by `CardReader`
 * in a coroutine. The helpers at the bottom lay out sections and chips, filter vendors, downscale
 * bitmaps, format numbers for editing and encode JPEGs.
 */
package com.JALDATO.showsourcing.poc

import android.graphics.Bitmap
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
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.JALDATO.showsourcing.R
import java.io.ByteArrayOutputStream
import java.util.Locale
import kotlinx.coroutines.launch

// Fixed choices for the price section.
internal val currencies = listOf("USD", "EUR", "GBP", "CNY")
internal val priceTerms = listOf("FOB", "EXW", "CIF", "DDP")

/**
 * The product form, shared by two entry points:
 *  - new product: [row] is null and [onBack] is a no-op; after saving the form is reset for
 *    the next product and [onSaved] is called.
 *  - edit: [row] preloads the fields, a header with a back button is shown, [onBack] leaves
 *    without saving, and [onSaved] is called after saving.
 */
@Composable
fun CreateScreen(
    chips: Chips,
    row: ProductRow? = null,
    onBack: () -> Unit = {},
    onSaved: () -> Unit,
) {
    // The context is needed by the photo picker callback to decode picked URIs. The scope is tied
    // to this composition and runs both card reading and saving.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Defaults seed a new product's fields and are also the fallback at save time when a number
    // field does not parse.
    val defaults = chips.defaults

    // Photos taken or picked in this session, and the stored photos of the row being edited.
    val photosState = remember { mutableStateOf<List<Bitmap>>(emptyList()) }
    var photos by photosState
    val photoUrisState = remember { mutableStateOf(row?.photos ?: emptyList()) }
    var photoUris by photoUrisState
    val vendorState = remember { mutableStateOf(row?.vendor ?: "") }
    var vendor by vendorState
    // The known vendor this product belongs to, if any.
    val pickedVendorState = remember {
        // The row's `vendorId` is resolved against the known vendors; if no vendor has that id,
        // the product starts with only the typed name.
        mutableStateOf(row?.vendorId?.let { id -> chips.allVendors.find { it.id == id } })
    }
    var pickedVendor by pickedVendorState
    // Card shots accumulate across scans, and `cardFields` holds the result of the latest read
    // over all of them.
    val cardShotsState = remember { mutableStateOf<List<CardShot>>(emptyList()) }
    var cardShots by cardShotsState
    val cardFieldsState = remember { mutableStateOf<CardFields?>(null) }
    var cardFields by cardFieldsState
    var isReading by remember { mutableStateOf(false) }

    // Defaults are pre-selected; when editing, the row's values take over.
    val fobTextState = remember { mutableStateOf(row?.fob?.let { plain(it) } ?: "") }
    var fobText by fobTextState
    val currencyState = remember { mutableStateOf(row?.currency ?: defaults.currency) }
    var currency by currencyState
    val priceTermState = remember { mutableStateOf(row?.priceTerm ?: defaults.priceTerm) }
    var priceTerm by priceTermState
    val categoryState = remember { mutableStateOf(row?.category ?: "") }
    var category by categoryState
    val packagePriceTextState = remember {
        // Unlike fob, the package price is never blank: a missing value on the row falls back to
        // the default.
        mutableStateOf(plain(row?.packagePrice ?: defaults.packagePrice))
    }
    var packagePriceText by packagePriceTextState
    // The tariff is stored as a fraction and shown as a percentage. For example, 0.07 * 100
    // evaluates to 7.000000000000001, which `plain` turns into "7".
    val tariffTextState = remember { mutableStateOf(row?.tariff?.let { plain(it * 100) } ?: "") }
    var tariffText by tariffTextState
    // MOQ and container quantity are whole numbers shown as plain digits; save parses them back
    // with `toLongOrNull`.
    val moqTextState = remember { mutableStateOf((row?.moq ?: defaults.moq).toString()) }
    var moqText by moqTextState
    val containerQtyTextState = remember {
        mutableStateOf((row?.containerQty ?: defaults.containerQty).toString())
    }
    var containerQtyText by containerQtyTextState
    val tagsState = remember { mutableStateOf((row?.tags ?: emptyList()).toSet()) }
    var tags by tagsState
    val tagInputState = remember { mutableStateOf("") }
    var tagInput by tagInputState
    // When editing, the row's countries are used even if they are empty, so the default is never
    // added to an existing product. A new product starts with the default country only when it is
    // not blank.
    val cooState = remember {
        mutableStateOf(
            if (row != null) (row.coo ?: emptyList()).toSet()
            else setOfNotNull(defaults.coo.takeIf { it.isNotBlank() })
        )
    }
    var coo by cooState
    val venueState = remember { mutableStateOf(row?.venue ?: "") }
    var venue by venueState
    val statusState = remember { mutableStateOf(row?.status ?: "") }
    var status by statusState
    val specsState = remember { mutableStateOf(row?.specs ?: "") }
    var specs by specsState

    // Extra fields of the edited row, passed along unchanged on save.
    val customFields = remember { row?.customFields ?: emptyMap() }

    // `isSaving` disables the save and back buttons while a save runs. `hint` and `errorText` are
    // shown above the capture rail and above the save button.
    val isSavingState = remember { mutableStateOf(false) }
    var isSaving by isSavingState
    val errorTextState = remember { mutableStateOf<String?>(null) }
    var errorText by errorTextState
    val hintState = remember { mutableStateOf<String?>(null) }
    var hint by hintState
    // Camera dialog mode: true = card shots, false = product photos (null = closed).
    var cameraFor by remember { mutableStateOf<Boolean?>(null) }
    // Index into cardShots of the card shown full size (null = closed).
    var zoomIndex by remember { mutableStateOf<Int?>(null) }

    // Sets `isReading`, which disables scanning and saving, then reads in the background.
    // `finally` clears the flag whether the read succeeds or throws.
    fun readCards(shots: List<CardShot>) {
        isReading = true
        scope.launch {
            try {
                // Each shot is read cropped to its card.
                val fields = CardReader.read(shots.map { CardCrop.crop(it.photo, it.quad) })
                // The result replaces any earlier read. The vendor name is filled from the card
                // only when no known vendor was picked and the card gave a non-blank name.
                cardFields = fields
                if (pickedVendor == null) {
                    fields?.name?.takeIf { it.isNotBlank() }?.let {
                        vendor = it
                        pickedVendor = null
                    }
                }
            } catch (e: Exception) {
                // A failed read leaves the previous `cardFields` in place and shows the message
                // above the save button.
                errorText = tr(R.string.could_not_read_card, friendly(e))
            } finally {
                isReading = false
            }
        }
    }

    // The picker returns at most 20 images. Each is decoded upright with a size limit of 1600,
    // images that fail to decode (null) are dropped, and the rest are appended after the existing
    // photos.
    val pickPhotos = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(maxItems = 20),
    ) { picked ->
        photos = photos + picked.mapNotNull { uri -> CardCrop.upright(context, uri, 1600) }
    }

    // Both dialogs ignore the platform's default dialog width and draw behind the system bars, so
    // the camera and the zoomed card fill the screen.
    val fullScreen = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)

    // A non-null `cameraFor` opens the camera; its value picks card mode or photo mode. Both
    // callbacks close the dialog first by resetting it to null.
    cameraFor?.let { forCard ->
        Dialog(onDismissRequest = { cameraFor = null }, properties = fullScreen) {
            CardCamera(
                cardMode = forCard,
                onDone = { shots ->
                    cameraFor = null
                    if (forCard) {
                        cardShots = cardShots + shots
                        // The new shots are appended and then every shot, old and new, is read
                        // again, so the fields reflect all sides scanned so far.
                        readCards(cardShots)
                    } else {
                        // In photo mode only the bitmaps are kept; shots without a photo are
                        // dropped.
                        photos = photos + shots.mapNotNull { it.photo }
                    }
                },
                onCancel = { cameraFor = null },
            )
        }
    }

    // If the index no longer points at a shot, for example after the list shrank, the zoom state
    // is cleared instead of showing a dialog.
    zoomIndex?.let { index ->
        val shot = cardShots.getOrNull(index)
        if (shot == null) {
            zoomIndex = null
        } else {
            Dialog(onDismissRequest = { zoomIndex = null }, properties = fullScreen) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black),
                ) {
                    shot.photo?.let {
                        Image(
                            it.asImageBitmap(),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            contentScale = ContentScale.Fit,
                        )
                    }
                    // Deleting removes the shot at this index and closes the zoom.
                    IconButton(
                        onClick = {
                            cardShots = cardShots.filterIndexed { idx, _ -> idx != index }
                            zoomIndex = null
                        },
                        modifier = Modifier.align(Alignment.TopEnd),
                    ) {
                        Icon(Icons.Default.Delete, contentDescription = null, tint = Color.White)
                    }
                }
            }
        }
    }

    // The whole form scrolls vertically, with 12dp between its sections.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Edit mode header with a back button that leaves without saving.
        if (row != null) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    stringResource(R.string.edit_product),
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.titleLarge,
                )
                // Going back is blocked while a save is in flight.
                TextButton(onClick = onBack, enabled = !isSaving) {
                    Text(stringResource(R.string.back))
                }
            }
        }

        hint?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.titleSmall,
            )
        }

        // The capture rail: camera tile first, then the stored photos, then the new ones,
        // each with an X to remove it.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The camera tile opens the camera dialog in product photo mode (false).
            Box(
                modifier = Modifier
                    .size(110.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.primaryContainer)
                    .clickable { cameraFor = false },
                contentAlignment = Alignment.Center,
            ) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Icon(Icons.Default.AddAPhoto, contentDescription = null)
                    Text(stringResource(R.string.take_photos))
                }
            }
            // Removing a stored photo only drops it from `photoUris`. The remaining list reaches
            // the save through `photoUrisState`.
            photoUris.forEachIndexed { i, url ->
                Box {
                    Photo(
                        url,
                        Modifier
                            .size(110.dp)
                            .clip(RoundedCornerShape(10.dp)),
                    )
                    IconButton(
                        onClick = {
                            photoUris = photoUris.filterIndexed { idx, _ -> idx != i }
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(32.dp),
                    ) {
                        RemoveSavedPhotoIcon(i)
                    }
                }
            }
            // Removal is by position, so the bitmaps after a removed one shift down by one index.
            photos.forEachIndexed { i, bmp ->
                Box {
                    Image(
                        bmp.asImageBitmap(),
                        contentDescription = stringResource(R.string.photo_n, i + 1),
                        modifier = Modifier
                            .size(110.dp)
                            .clip(RoundedCornerShape(10.dp)),
                        contentScale = ContentScale.Crop,
                    )
                    IconButton(
                        onClick = {
                            photos = photos.filterIndexed { idx, _ -> idx != i }
                        },
                        modifier = Modifier
                            .align(Alignment.TopEnd)
                            .size(32.dp),
                    ) {
                        RemovePhotoIcon(i)
                    }
                }
            }
        }
        TextButton(
            onClick = {
                pickPhotos.launch(
                    PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)
                )
            },
        ) { Text(stringResource(R.string.choose_photos)) }

        // Vendor name with known vendors filtered live as you type; new products can also
        // scan cards, whose shots open full size on tap.
        Section(stringResource(R.string.vendor)) {
            // Typing clears any picked vendor, so the typed text is matched against known vendors
            // again at save.
            OutlinedTextField(
                value = vendor,
                onValueChange = {
                    vendor = it
                    pickedVendor = null
                },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
            )
            // Shows up to six known vendor names containing the typed text; vendors without a name
            // are skipped. Picking a chip sets the text and links the first vendor with that exact
            // name, so when two vendors share a name the first one wins.
            ChipRow(
                chipsVendors(chips, vendor).mapNotNull { it.name },
                setOfNotNull(pickedVendor?.name),
                onPick = { name ->
                    vendor = name
                    pickedVendor = chips.allVendors.find { it.name == name }
                },
            )
            // Card scanning appears only for new products; an edited product never gets card
            // shots.
            if (row == null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    cardShots.forEachIndexed { i, shot ->
                        shot.photo?.let {
                            Image(
                                it.asImageBitmap(),
                                contentDescription = null,
                                modifier = Modifier
                                    .size(56.dp)
                                    .clip(RoundedCornerShape(6.dp))
                                    .clickable { zoomIndex = i },
                                contentScale = ContentScale.Crop,
                            )
                        }
                    }
                    // Scanning is blocked while a read runs, so two reads never overlap on
                    // `cardFields`.
                    TextButton(onClick = { cameraFor = true }, enabled = !isReading) {
                        Text(stringResource(R.string.scan_business_card))
                    }
                    // The check mark means a read finished with a non-null result.
                    if (!isReading && cardFields != null) {
                        Icon(Icons.Default.Check, contentDescription = null)
                    }
                }
                if (isReading) {
                    LinearProgressIndicator(Modifier.fillMaxWidth())
                }
            }
        }

        Section(stringResource(R.string.price)) {
            // These sections get the state holders themselves and write the field values directly.
            CreateScreenPriceSection(fobTextState, priceTermState, currencyState)
        }
        Section(stringResource(R.string.category)) {
            CreateScreenCategorySection(chips, categoryState)
        }
        // Tariff is entered as a percentage and saved as a fraction.
        Section(stringResource(R.string.costs)) {
            CreateScreenQuantitySection(packagePriceTextState, tariffTextState, moqTextState, containerQtyTextState)
        }
        Section(stringResource(R.string.tags)) {
            // Chips offer the known tags plus any selected custom ones, deduplicated so a typed
            // tag stays visible and can be toggled off. Tapping a chip toggles it in the set.
            ChipRow((chips.tags + tags).distinct(), tags) {
                tags = if (it in tags) tags - it else tags + it
            }
            OutlinedTextField(
                value = tagInput,
                onValueChange = { tagInput = it },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                trailingIcon = {
                    IconButton(
                        onClick = {
                            val tag = tagInput.trim()
                            if (tag.isNotEmpty()) {
                                // Tags are a set, so adding a tag that is already present changes
                                // nothing. The input is cleared even when only blank text was
                                // entered.
                                tags = tags + tag
                            }
                            tagInput = ""
                        },
                    ) {
                        Icon(Icons.Default.Add, contentDescription = null)
                    }
                },
            )
        }
        // The section is hidden when there are no known countries, but a preselected default
        // country is still saved.
        if (chips.coo.isNotEmpty()) {
            Section(stringResource(R.string.country_of_origin)) {
                ChipRow(chips.coo, coo) { coo = if (it in coo) coo - it else coo + it }
            }
        }
        if (chips.venues.isNotEmpty()) {
            Section(stringResource(R.string.venue)) {
                // Single choice: tapping a venue selects it, tapping it again keeps it, and there
                // is no way back to blank once one is chosen.
                ChipRow(chips.venues, setOf(venue)) { venue = it }
            }
        }
        if (chips.statuses.isNotEmpty()) {
            Section(stringResource(R.string.status)) {
                // Statuses are chosen and stored by their name.
                ChipRow(chips.statuses.map { it.name }, setOf(status)) { status = it }
            }
        }
        Section(stringResource(R.string.notes)) {
            OutlinedTextField(
                value = specs,
                onValueChange = { specs = it },
                label = { Text("All Specs, Model, Description...") },
                modifier = Modifier.fillMaxWidth(),
                minLines = 4,
            )
        }

        errorText?.let { Text(it, color = MaterialTheme.colorScheme.error) }

        // Saving needs no save or card read in progress, plus at least a vendor name or one photo,
        // either new or stored.
        val ready = !isSaving && !isReading &&
            (vendor.isNotBlank() || photos.isNotEmpty() || photoUris.isNotEmpty())
        // The click marks the form as saving and clears the old error and hint before the draft is
        // built.
        Button(
            onClick = {
                isSaving = true
                errorText = null
                hint = null
                // Without an explicit pick, match the typed name against the known vendors.
                val vendorRow = pickedVendor ?: chips.allVendors.firstOrNull {
                    // The match ignores surrounding spaces and case, so " blue lamp " matches a
                    // vendor named "Blue Lamp". Otherwise the match is exact, and the first
                    // matching vendor wins.
                    it.name.orEmpty().trim().equals(vendor.trim(), ignoreCase = true)
                }
                val draft = Backend.Draft(
                    vendorRow,
                    vendor,
                    fobText.toDoubleOrNull(),
                    currency,
                    priceTerm,
                    category.trim(),
                    packagePriceText.toDoubleOrNull() ?: defaults.packagePrice,
                    containerQtyText.toLongOrNull() ?: defaults.containerQty,
                    moqText.toLongOrNull() ?: defaults.moq,
                    tariffText.toDoubleOrNull()?.let { it / 100 },
                    coo.toList(),
                    tags.toList(),
                    venue,
                    status,
                    specs,
                    customFields,
                    photos.map { jpeg(it) },
                    cardFields,
                    cardShots.map { it.quad },
                    cardShots.map { jpeg(scaled(it.photo, 2048)!!) },
                )
                scope.launch {
                    // A new product goes to the outbox and is sent; an edit is saved over the row
                    // with the stored photos that were kept. The form clears only for a new one.
                    saveProductTask(
                        row, draft, onSaved, hintState, defaults, photosState, cardShotsState,
                        cardFieldsState, fobTextState, tariffTextState, tagsState, tagInputState,
                        venueState, statusState, specsState, packagePriceTextState, moqTextState,
                        containerQtyTextState, cooState, priceTermState, currencyState, vendorState,
                        pickedVendorState, categoryState, errorTextState, photoUrisState, isSavingState,
                    )
                }
            },
            enabled = ready,
            modifier = Modifier.fillMaxWidth(),
        ) {
            // A small spinner is placed before the label while saving.
            if (isSaving) {
                CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            }
            SaveButtonLabel(row, isSavingState)
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * Places a title in the primary colour above its content, with 6dp spacing; each form section uses
 * it.
 */
@Composable
fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            title,
            style = MaterialTheme.typography.titleSmall,
            color = MaterialTheme.colorScheme.primary,
        )
        content()
    }
}

/** Single-line text field with a decimal keyboard. */
@Composable
internal fun NumberField(
    label: String,
    value: String,
    modifier: Modifier,
    onChange: (String) -> Unit,
) {
    // The decimal keyboard only changes the soft keyboard. Any text can still be entered, and
    // parsing happens where the value is used.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        modifier = modifier,
    )
}

/** Scrollable (not wrapping) row of filter chips; shows nothing when there are no items. */
@Composable
fun ChipRow(
    items: List<String>,
    selected: Set<String>,
    onPick: (String) -> Unit,
) {
    // Skipping the row entirely when there are no items avoids an empty scroll container taking up
    // space.
    if (items.isEmpty()) return
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // Selection is decided by string membership, and the callback receives the chip's label,
        // not an index.
        items.forEach { item ->
            FilterChip(
                selected = item in selected,
                onClick = { onPick(item) },
                label = { Text(item) },
            )
        }
    }
}

/** Known vendors whose name contains the typed text (empty text → all), at most 6. */
private fun chipsVendors(chips: Chips, text: String): List<VendorRow> {
    // A vendor with a null name counts as an empty name, so it matches only empty text. Results
    // keep the order of `allVendors`, and an empty query returns the first six.
    return chips.allVendors.filter { it.name.orEmpty().contains(text, ignoreCase = true) }.take(6)
}

/** Scales down so the longer side is at most [maxSide]; smaller bitmaps are returned as they are. */
fun scaled(b: Bitmap?, maxSide: Int = 1600): Bitmap? {
    // A null bitmap gives null. The scale is based on the longer side: for 4000×3000 with a limit
    // of 2048, the scale is 0.512, giving 2048×1536.
    b ?: return null
    val scale = maxSide.toFloat() / maxOf(b.width, b.height)
    if (scale >= 1f) return b
    // Sizes are truncated by `toInt`, and the filtering flag smooths the downscaled image.
    return Bitmap.createScaledBitmap(
        b,
        (b.width * scale).toInt(),
        (b.height * scale).toInt(),
        true,
    )
}

/**
 * Whole values drop the decimal part, so 12.0 becomes "12". Other values round to four places and
 * lose trailing zeros, so 1.23456 becomes "1.2346" and 7.000000000000001 becomes "7".
 */
fun plain(x: Double): String {
    return if (x % 1 == 0.0) {
        x.toLong().toString()
    } else {
        // Up to four decimals, without trailing zeros or a trailing dot.
        String.format(Locale.US, "%.4f", x).trimEnd('0').trimEnd('.')
    }
}

/**
 * Encodes the whole bitmap as JPEG at quality 85 into memory; the byte array is what the draft
 * carries.
 */
fun jpeg(b: Bitmap): ByteArray {
    val out = ByteArrayOutputStream()
    b.compress(Bitmap.CompressFormat.JPEG, 85, out)
    return out.toByteArray()
}
