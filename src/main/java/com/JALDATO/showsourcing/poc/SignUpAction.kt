package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState

// Registers the account, then records the address the code was sent to.
internal suspend fun signUpAction(
    e: String,
    password: MutableState<String>,
    codeSentTo: MutableState<String?>,
) {
    // If signUp throws, codeSentTo is left unchanged.
    Backend.signUp(e, password.value)
    codeSentTo.value = e
}
