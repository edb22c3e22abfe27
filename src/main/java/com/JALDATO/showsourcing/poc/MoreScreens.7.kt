package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.updateChangedFlags
import androidx.compose.ui.Modifier
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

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

private fun editVendorScreenLambda156(state: MutableState<Boolean>): Boolean {
    return state.value
}

internal fun editVendorScreenLambda157(state: MutableState<Boolean>, z: Boolean) {
    state.value = z
}

private fun editVendorScreenLambda159(state: MutableState<String>): String {
    return state.value
}

// Marks the edit as saving, clears any previous error and runs the save in the given scope.
private fun editVendorScreenLambda181(
    coroutineScope: CoroutineScope,
    saving: MutableState<Boolean>,
    error: MutableState<String?>,
    row: VendorRow,
    vendor: MutableState<String>,
    city: MutableState<String>,
    vendorState: MutableState<String>,
    status: MutableState<String>,
    address: MutableState<String>,
    website: MutableState<String>,
    phone: MutableState<String>,
    notes: MutableState<String>,
    onDone: (Boolean) -> Unit
): Unit {
    // Saving is flagged before the job is launched, so the screen can show it at once.
    editVendorScreenLambda157(saving, true)
    // The error is cleared before launch, not after. If the job started undispatched and failed at
    // once, a reset placed after launch would wipe the error it had just written.
    editVendorScreenLambda160(error, null)
    // The job gets the state holders themselves rather than copies of their current strings, along
    // with error and saving.
    coroutineScope.launch(
        block = EditVendorSaveJob(
            row,
            vendor,
            city,
            vendorState,
            status,
            address,
            website,
            phone,
            notes,
            onDone,
            error,
            saving
        )
    )
    return Unit
}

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

private fun addVendorScreenLambda47(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda50(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda53(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda56(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda59(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda62(state: MutableState<String>, value: String) {
    state.value = value
}

private fun addVendorScreenLambda65(state: MutableState<String>, value: String) {
    state.value = value
}

internal fun addVendorScreenLambda68(state: MutableState<List<CardShot>>, list: List<CardShot>) {
    state.value = list
}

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
 * This setter takes String?, so null can clear a shown error. The field setters above take
 * non-null String.
 */
internal fun editVendorScreenLambda160(state: MutableState<String?>, value: String?) {
    state.value = value
}

private fun addVendorScreenLambda130(
    onDone: (Boolean) -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Restart entry for AddVendorScreen. The captured changed flags in i are passed on with bit 1
    // set, which Compose reads as a forced recomposition, so the restarted call is not skipped
    // even when its arguments are equal. The flags come only from i, not i2.
    AddVendorScreen(onDone, composer, updateChangedFlags(i or 1))
    return Unit
}

private fun alertsScreenLambda1(
    list: List<Alert>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Same restart pattern for AlertsScreen. The list, the callbacks and the flags are the ones
    // captured when the scope was recorded.
    AlertsScreen(list, onSelect, onDismiss, composer, updateChangedFlags(i or 1))
    return Unit
}

private fun alertsScreenLambda11(
    list: List<Alert>,
    onSelect: (String) -> Unit,
    onDismiss: () -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Same as the restart lambda above: it re-enters AlertsScreen with the captured arguments and
    // bit 1 forced.
    AlertsScreen(list, onSelect, onDismiss, composer, updateChangedFlags(i or 1))
    return Unit
}

private fun editVendorScreenLambda185(
    row: VendorRow,
    onDone: (Boolean) -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Restarts EditVendorScreen with the row it was first composed with, forced through bit 1.
    EditVendorScreen(row, onDone, composer, updateChangedFlags(i or 1))
    return Unit
}

private fun numLambda44(
    label: String,
    value: String,
    modifier: Modifier,
    onChange: (String) -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Restart for Num. onChange is passed through unchanged, so edits still reach the caller's
    // state after a restart.
    Num(
        label,
        value,
        modifier,
        onChange,
        composer,
        updateChangedFlags(i or 1)
    )
    return Unit
}

private fun settingsScreenLambda43(
    defaults: Defaults,
    onSaved: () -> Unit,
    onSignOut: () -> Unit,
    i: Int,
    composer: Composer,
    i2: Int
): Unit {
    // Restart for SettingsScreen with the captured defaults and callbacks, forced through bit 1.
    SettingsScreen(defaults, onSaved, onSignOut, composer, updateChangedFlags(i or 1))
    return Unit
}
