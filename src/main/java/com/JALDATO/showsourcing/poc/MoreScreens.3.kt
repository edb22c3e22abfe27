package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType

// Small state readers and writers used by the settings screen, plus the Num text field composable.

private fun settingsScreenText13(state: MutableState<String>): String {
    // Reading value during composition subscribes the caller to this state, so later writes
    // recompose it.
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

private fun settingsScreenFlag34(state: MutableState<Boolean>): Boolean {
    return state.value
}

/**
 * Writing value schedules recomposition of every composable that read this state.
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

@Composable
private fun Num(label: String, value: String, modifier: Modifier, onValueChange: (String) -> Unit) {
    // The Decimal keyboard only hints which keys to show. Pasted or typed text still reaches
    // onValueChange unfiltered, so callers must parse it themselves. The field is controlled: it
    // shows only the value passed in, so a caller that never stores the new text leaves it
    // unchanged.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
        singleLine = true
    )
}
