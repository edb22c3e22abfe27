package com.JALDATO.showsourcing.poc

import androidx.compose.runtime.MutableState

internal suspend fun signInAction(
    email: MutableState<String>,
    password: MutableState<String>,
    onSignedIn: () -> Unit,
) {
    // The e-mail is sent without surrounding whitespace.
    Backend.signIn(email.value.trim(), password.value)
    // Runs only after signIn returns; an exception from it skips this callback.
    onSignedIn()
}
