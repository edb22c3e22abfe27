package com.JALDATO.showsourcing.poc

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddAPhoto
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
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
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch

/**
 * Capture business cards (camera or gallery) with OCR, then a fully editable prefilled form.
 * [onDone] gets false on cancel and true once the vendor is saved.
 */
@Composable
fun AddVendorScreen(onDone: (Boolean) -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var company by remember { mutableStateOf("") }
    var contact by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var website by remember { mutableStateOf("") }
    var wechat by remember { mutableStateOf("") }
    var address by remember { mutableStateOf("") }
    var cards by remember { mutableStateOf<List<CardShot>>(emptyList()) }
    var showPhotoDialog by remember { mutableStateOf(false) }
    var adjusting by remember { mutableStateOf<Int?>(null) } // index of the card being cropped
    var reading by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Collect each card's quad alongside the OCR parse.
    suspend fun collect(to: List<Uri>): Pair<Map<String, String>, List<CardShot>> {
        val fields = mutableMapOf<String, String>()
        val shots = mutableListOf<CardShot>()
        for (uri in to) {
            try {
                val small = CardCrop.downscale(context.contentResolver.openInputStream(uri))
                shots += CardShot(small, PerspectiveDetector.detect(small))
                // The shot is added before OCR runs, so a card whose OCR call throws still shows
                // as a thumbnail but adds no fields. A failure in downscaling or detection skips
                // the image entirely.
                val f = repo.ocrBusinessCard(imageToDataUrl(context, uri))
                // Fill any field still empty (first card wins).
                mergeCardFields(fields, f)
            } catch (e: Exception) {
                // An unreadable image is skipped.
            }
        }
        return fields to shots
    }
    suspend fun apply(to: List<Uri>) {
        val (f, shots) = collect(to)
        // New shots are appended after existing cards. Fields only fill blanks, so text already
        // typed or read from an earlier card is never overwritten.
        if (shots.isNotEmpty()) cards = cards + shots
        company = fillIfBlank(company, f["company"])
        contact = fillIfBlank(contact, f["contact"])
        email = fillIfBlank(email, f["email"])
        phone = fillIfBlank(phone, f["phone"])
        website = fillIfBlank(website, f["website"])
        wechat = fillIfBlank(wechat, f["wechat"])
        address = fillIfBlank(address, f["address"])
    }

    // System photo picker, up to 6 images.
    val photoPicker = rememberLauncherForActivityResult(ActivityResultContracts.PickMultipleVisualMedia(6)) { uris ->
        if (uris.isEmpty()) return@rememberLauncherForActivityResult
        // Any open crop editor is closed before new picks are read.
        adjusting = null
        reading = true; error = null
        // Reading is cleared in finally, so the spinner stops even if apply throws.
        scope.launch { try { apply(uris) } finally { reading = false } }
    }

    // Both dialogs share these properties. Turning off the platform width lets the content span
    // the full screen width.
    val properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false)

    if (showPhotoDialog) {
        Dialog(onDismissRequest = { showPhotoDialog = false }, properties = properties) {
            // A camera capture is registered as one card and read right away.
            val cameraLauncher = rememberLauncherForActivityResult(ActivityResultContracts.TakePicturePreview()) { bmp ->
                if (bmp != null) {
                    // The source dialog closes as soon as a picture arrives, before reading
                    // starts.
                    showPhotoDialog = false
                    val small = CardCrop.downscale(bmp)
                    cards = cards + CardShot(small, PerspectiveDetector.detect(small))
                    reading = true; error = null
                    scope.launch {
                        try {
                            // Unlike the gallery path, OCR here reads the downscaled bitmap, and
                            // the result may be null. A null result leaves every field as it was.
                            val f = repo.ocrBusinessCard(bitmapToJpgDataUrl(small))
                            company = fillIfBlank(company, f?.get("company"))
                            contact = fillIfBlank(contact, f?.get("contact"))
                            email = fillIfBlank(email, f?.get("email"))
                            phone = fillIfBlank(phone, f?.get("phone"))
                            website = fillIfBlank(website, f?.get("website"))
                            wechat = fillIfBlank(wechat, f?.get("wechat"))
                            address = fillIfBlank(address, f?.get("address"))
                        } catch (e: Exception) {
                            // Camera OCR failures are shown to the user. Gallery failures are
                            // skipped silently.
                            error = e.message
                        } finally { reading = false }
                    }
                }
            }
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(16.dp)) {
                Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    Text(stringResource(R.string.source_photo_title), style = MaterialTheme.typography.titleMedium)
                    TextButton(
                        onClick = { cameraLauncher.launch(null) },
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Icon(Icons.Default.PhotoCamera, contentDescription = null)
                        Spacer(Modifier.width(8.dp))
                        Text(stringResource(R.string.source_camera))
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

    // Hand-adjust the crop for the selected card; applying writes the chosen quad back to that card.
    adjusting?.let { idx ->
        val target = cards.getOrNull(idx)
        // The stored index can point past the end after cards are removed. In that case the editor
        // state is cleared instead of showing a dialog.
        if (target == null) { adjusting = null } else {
            Dialog(onDismissRequest = { adjusting = null }, properties = properties) {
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
            cards.forEachIndexed { i, c ->
                Box {
                    // The crop is cached per shot, so recomposition does not re-crop every
                    // thumbnail.
                    val bitmap = remember(c) { CardCrop.crop(c.photo, c.quad).asImageBitmap() }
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
                    // Removing a card shifts every later card down one index. Their numbered
                    // labels change to match.
                    IconButton(onClick = { cards = cards.filterIndexed { j, _ -> j != i } }, modifier = Modifier.align(Alignment.TopEnd).size(32.dp)) {
                        Icon(Icons.Default.Close, contentDescription = stringResource(R.string.remove_card_n, i + 1))
                    }
                }
            }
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
                    // The tile label changes once at least one card exists.
                    Text(stringResource(if (cards.isEmpty()) R.string.photo_of_business_card else R.string.add_card_photo))
                }
            }
        }
        // The picker limit of 6 applies per pick. Repeated picks keep appending cards.
        TextButton(onClick = { photoPicker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }) { Text(stringResource(R.string.or_choose_from_gallery)) }
        if (reading) Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
            Text(stringResource(R.string.reading_card))
        }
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
        error?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedButton(onClick = { onDone(false) }, enabled = !busy) { Text(stringResource(R.string.cancel)) }
            // Saving is blocked while a card is still being read, during a save, and while the
            // company name is blank.
            Button(
                onClick = {
                    busy = true; error = null
                    scope.launch {
                        // The address also goes into the free-text notes; each card photo
                        // is sent cropped to its quad.
                        val rawText = address.trim()
                        // Each photo is sent cropped to its current quad, including any hand
                        // adjustment.
                        val photoDataUrls = cards.map { bitmapToJpgDataUrl(CardCrop.crop(it.photo, it.quad)) }
                        // Only company and the address are trimmed. The other fields are sent as
                        // typed, or as null when blank.
                        val errorMsg = repo.addVendorFromCard(company.trim(), contact.ifBlank { null }, phone.ifBlank { null }, email.ifBlank { null }, wechat.ifBlank { null }, website.ifBlank { null }, rawText.ifBlank { null }, photoDataUrls)
                        // On success busy is left true, so the buttons stay disabled until the
                        // screen is gone. It is reset only when the repository returns an error
                        // message.
                        if (errorMsg != null) { error = errorMsg; busy = false } else onDone(true)
                    }
                },
                enabled = !busy && !reading && company.isNotBlank()
            ) { Text(stringResource(if (busy) R.string.saving else R.string.save_vendor)) }
        }
    }
}
