/*
 * Draws a full-width outlined delete button as a lazy-list item, tinted with the theme's error
 * colour. A tap only sets confirmDelete to true and deletes nothing, so the code that reads that
 * flag must show the confirmation step.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.JALDATO.showsourcing.R

/**
 * confirmDelete is passed in rather than created here, so the caller owns the flag and sees the
 * change.
 */
internal class ConfirmDeleteButton(
    private val confirmDelete: MutableState<Boolean>,
) : @Composable (LazyItemScope) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope) {
                    OutlinedButton(
                        onClick = { confirmDelete.value = true },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.outlinedButtonColors(
                            contentColor = MaterialTheme.colorScheme.error,
                        ),
                    ) { Text(R.string.delete.tr()) }
            }
}
