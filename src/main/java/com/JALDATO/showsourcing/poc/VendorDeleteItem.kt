/*
 * Renders a full-width outlined button in the theme's error color with a delete icon and label.
 * Pressing it only raises the shared confirmDelete flag and deletes nothing itself;
 * VendorDetailActions lowers the same flag again.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R

/**
 * Taking the MutableState rather than a callback lets this button and the dialog actions read and
 * write one flag.
 */
@Composable
internal fun DeleteSection(confirmDelete: MutableState<Boolean>) {
    // The icon has a null content description because the text label next to it already names the
    // action.
    OutlinedButton(onClick = { confirmDelete.value = true }, modifier = Modifier.fillMaxWidth().padding(top = 12.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = MaterialTheme.colorScheme.error)
    ) { Icon(Icons.Default.Delete, null); Spacer(Modifier.width(8.dp)); Text(tr(R.string.delete_vendor)) }
}
