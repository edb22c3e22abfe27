/*
 * Camera icon button that asks the screen to start taking photos by switching a shared flag.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.JALDATO.showsourcing.R

@Composable internal fun ShootIconButton(shooting: MutableState<Boolean>) {
    // Only ever sets the flag to true; clearing it is up to the state's owner.
    IconButton(onClick = { shooting.value = true }) {
        Icon(painterResource(R.drawable.ic_camera), stringResource(R.string.take_photos))
    }
}
