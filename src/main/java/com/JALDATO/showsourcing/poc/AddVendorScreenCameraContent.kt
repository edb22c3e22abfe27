/*
 * Shows the card camera for the add-vendor screen and wires its two outcomes into shared screen
 * state. Finishing hides the camera, appends the new shots to the card list, then has readCards
 * read every card into the vendor fields; cancelling only hides the camera.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** Card camera content of the add-vendor screen; new shots are added to the cards and read. */
internal class AddVendorScreenCameraContent(
    private val scope: CoroutineScope,
    private val shooting: MutableState<Boolean>,
    private val cards: MutableState<List<CardShot>>,
    private val reading: MutableState<Boolean>,
    private val message: MutableState<String?>,
    private val name: MutableState<String>,
    private val contact: MutableState<String>,
    private val email: MutableState<String>,
    private val phone: MutableState<String>,
    private val website: MutableState<String>,
    private val wechat: MutableState<String>,
    private val address: MutableState<String>,
) {
    @Composable
    operator fun invoke() {
        CardCamera(
            onDone = { shots ->
                shooting.value = false
                cards.value = cards.value + shots
                readCards(
                    scope, reading, message, name, contact, email, phone, website, wechat, address, cards.value
                )
            },
            onCancel = { shooting.value = false },
        )
    }
}
