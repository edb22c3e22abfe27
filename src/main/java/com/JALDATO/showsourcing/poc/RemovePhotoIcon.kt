/*
 * Close icon whose accessibility label names which photo to remove.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable internal fun RemovePhotoIcon(index: Int) {
    // Adds one to the zero-based index, so the first photo is announced as photo 1.
    Icon(Icons.Default.Close, contentDescription = stringResource(R.string.remove_photo_n, index + 1))
}
