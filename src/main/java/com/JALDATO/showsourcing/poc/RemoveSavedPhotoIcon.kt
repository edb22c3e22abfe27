/*
 * Close icon labelled with the position of a saved photo to remove.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable internal fun RemoveSavedPhotoIcon(index: Int) {
    // The string receives index + 1, so index 2 reads as saved photo 3.
    Icon(Icons.Default.Close, contentDescription =
        stringResource(R.string.remove_saved_photo, index + 1))
}
