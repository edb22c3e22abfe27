/*
 * Picks one view from remembered state on each composition: while adding it shows AddVendorScreen,
 * when openId matches a loaded vendor it shows that vendor's detail, and otherwise it shows the
 * searchable list or grid. Each sub-screen reports back through a callback that clears its flag
 * and calls reload only when something was saved or deleted. VendorDetail works the same way,
 * switching to EditVendorScreen while editing and showing a delete dialog whose actions receive
 * its scope, the confirm flag and the error state.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

/**
 * The team's vendors as a list or grid with a search; a vendor opens its detail, and
 * [R.string.add_vendor] opens AddVendorScreen. A product of a vendor opens in the Products tab.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun VendorsScreen(
    vendors: List<VendorRow>?,
    products: List<ProductRow>?,
    vendorGridEnabled: Boolean,
    onOpenProduct: (String) -> Unit,
    reload: () -> Unit,
) {
    var adding by remember { mutableStateOf(false) }
    var openId by remember { mutableStateOf<String?>(null) }
    var query by remember { mutableStateOf("") }
    if (adding) {
        // Returning early replaces the whole list; the callback closes the form and reloads only
        // when saved is true.
        AddVendorScreen { saved -> adding = false; if (saved) reload() }
        return
    }
    // If vendors is null or no vendor has openId, for example after a reload dropped it, find
    // gives null and the list is shown instead; the detail gets only the products whose vendorId
    // matches.
    vendors?.find { it.id == openId }?.let { v ->
        VendorDetail(v, products.orEmpty().filter { it.vendorId == v.id }, onOpenProduct, onBack = { openId = null }, reload)
        return
    }
    // A vendor is kept when any of its name, notes, contacts or e-mails contains the trimmed
    // query, ignoring case. An empty query matches every vendor with at least one such text,
    // because any string contains the empty string, but a vendor with none of them stays hidden.
    // Phones are not searched.
    val shown = vendors.orEmpty().filter { v ->
        (listOfNotNull(v.name, v.notes) + v.getContactList() + v.getEmailList())
            .any { it.contains(query.trim(), ignoreCase = true) }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(horizontal = 12.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedTextField(
                query, { query = it }, Modifier.weight(1f),
                placeholder = { Text(stringResource(R.string.search_vendors)) }, singleLine = true,
            )
            Button({ adding = true }) { Text(stringResource(R.string.add_vendor)) }
        }
        // The count passed is shown.size, so three vendors with one match pass 1.
        Text(
            pluralStringResource(R.plurals.vendors_count, shown.size, shown.size),
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
        )
        // isRefreshing is always false here, so a pull calls reload without the box holding a
        // spinner while it runs.
        PullToRefreshBox(isRefreshing = false, onRefresh = reload, modifier = Modifier.weight(1f)) {
            if (vendorGridEnabled) {
                // Adaptive fits as many columns of at least 160dp as the width allows and shares
                // the width among them: a 400dp width gives two columns of 200dp.
                LazyVerticalGrid(GridCells.Adaptive(160.dp), Modifier.fillMaxSize()) {
                    // Keys by id so a cell keeps its state across reloads; lazy layouts reject two
                    // items with the same key, so ids must be unique.
                    items(shown, key = { it.id }) { v ->
                        Card(Modifier.padding(4.dp).clickable { openId = v.id }) {
                            CardPhoto(v.photos?.firstOrNull(), v.quad(0), Modifier.fillMaxWidth().aspectRatio(1.75f))
                            Text(vendorTitle(v), Modifier.padding(8.dp))
                        }
                    }
                }
            } else {
                LazyColumn(Modifier.fillMaxSize()) {
                    // Each row shows contacts and phones on one line joined by a middle dot, and
                    // opens the detail on tap.
                    items(shown, key = { it.id }) { v ->
                        ListItem(
                            headlineContent = { Text(vendorTitle(v)) },
                            supportingContent = { Text((v.getContactList() + v.getPhoneList()).joinToString(" · ")) },
                            leadingContent = { CardPhoto(v.photos?.firstOrNull(), v.quad(0), Modifier.size(width = 70.dp, height = 40.dp)) },
                            modifier = Modifier.clickable { openId = v.id },
                        )
                    }
                }
            }
        }
    }
}

/**
 * A null name and a blank name both fall back to the shared title string.
 */
@Composable
private fun vendorTitle(v: VendorRow) = v.name?.takeIf { it.isNotBlank() } ?: stringResource(R.string.vendor_title_fallback)

/** One vendor: its cards cropped by their quads, its contacts and notes, its products, edit and delete. */
@Composable
private fun VendorDetail(
    vendor: VendorRow,
    products: List<ProductRow>,
    onOpenProduct: (String) -> Unit,
    onBack: () -> Unit,
    reload: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    var editing by remember { mutableStateOf(false) }
    // Held as MutableState objects, not delegates, because DeleteSection and VendorDetailActions
    // are given the states to read and write.
    val confirmDelete = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    if (editing) {
        EditVendorScreen(vendor) { saved -> editing = false; if (saved) reload() }
        return
    }
    if (confirmDelete.value) {
        // Dismissing only clears the flag; the actions get a callback that leaves the detail and
        // then reloads the list.
        AlertDialog(
            onDismissRequest = { confirmDelete.value = false },
            title = { Text(stringResource(R.string.delete_vendor_title)) },
            text = {
                if (products.isNotEmpty()) {
                    // The warning appears only when the vendor still has products, with the plural
                    // chosen by their count.
                    Text(stringResource(R.string.vendor_has_products) + " " +
                        pluralStringResource(R.plurals.delete_or_move_products, products.size, products.size))
                }
            },
            confirmButton = { VendorDetailActions(vendor, products, scope, { onBack(); reload() }, confirmDelete, error) },
        )
    }
    LazyColumn(Modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, stringResource(R.string.content_back)) }
                Text(vendorTitle(vendor), Modifier.weight(1f), style = MaterialTheme.typography.titleLarge)
                IconButton({ editing = true }) { Icon(Icons.Filled.Edit, stringResource(R.string.edit_vendor)) }
            }
        }
        // Photo i is drawn with quad(i), so photos and quads are paired by index.
        items(vendor.photos.orEmpty().size) { i ->
            CardPhoto(vendor.photos?.get(i), vendor.quad(i), Modifier.padding(horizontal = 16.dp).fillMaxWidth().aspectRatio(1.75f))
        }
        item {
            Column(Modifier.padding(horizontal = 16.dp)) {
                // A label is shown only for a non-empty list, with its values one per line.
                listOf(
                    R.string.contact to vendor.getContactList(),
                    R.string.email to vendor.getEmailList(),
                    R.string.phone to vendor.getPhoneList(),
                    R.string.website to vendor.getUrlList(),
                    R.string.wechat to vendor.getWechatList(),
                    R.string.address to vendor.getAddressList(),
                ).forEach { (label, values) -> if (values.isNotEmpty()) Field(stringResource(label), values.joinToString("\n")) }
                vendor.notes?.let { Field(stringResource(R.string.notes), it) }
            }
        }
        item { Text(stringResource(R.string.vendor_products_header), Modifier.padding(16.dp), style = MaterialTheme.typography.titleMedium) }
        // Called inside the list's scope, so it adds its own rows; a tapped product is passed on
        // by id.
        ProductsSection(products) { onOpenProduct(it.id) }
        // An error from the delete actions appears just above the delete section.
        error.value?.let { item { Text(it, Modifier.padding(16.dp), color = MaterialTheme.colorScheme.error) } }
        item { Column(Modifier.padding(horizontal = 16.dp)) { DeleteSection(confirmDelete) } }
    }
}
