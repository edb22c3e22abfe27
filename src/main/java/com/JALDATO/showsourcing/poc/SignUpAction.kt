package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState

// Registers the account, then records the address the code was sent to.
internal suspend fun signUpAction(
    email: String,
    password: MutableState<String>,
    codeSentTo: MutableState<String?>,
) {
    // If signUp throws, codeSentTo is left unchanged.
    Backend.signUp(email, password.value)
    codeSentTo.value = email
}
