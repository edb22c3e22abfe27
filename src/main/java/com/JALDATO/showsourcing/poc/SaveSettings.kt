/*
 * Saves team defaults through TeamData and writes the outcome to note; onSaved runs only when the
 * save does not throw.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState
import com.JALDATO.showsourcing.R
import kotlinx.serialization.json.JsonPrimitive

internal suspend fun saveSettings(
    updates: Map<String, JsonPrimitive>,
    onSaved: () -> Unit,
    note: MutableState<String>,
) {
    runCatching { TeamData.saveDefaults(updates) }
        .onSuccess {
            note.value =
                if (updates.isEmpty()) {
                    tr(R.string.settings_nothing_changed)
                } else {
                    tr(R.string.settings_saved)
                }
            onSaved()
        }
        .onFailure { e ->
            note.value = tr(R.string.not_saved, e.message ?: "")
        }
}
