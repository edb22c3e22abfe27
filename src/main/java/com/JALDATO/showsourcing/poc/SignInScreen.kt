/*
 * Drives a two-stage form from remembered state: while codeSentTo is null it shows the e-mail and
 * password fields, and once it holds an address it shows the code form for that address. Every
 * backend call goes through the local run helper, which sets busy, clears the message and launches
 * the step on the composition's coroutine scope. Buttons are disabled while busy, so one step runs
 * at a time. Any thrown failure lands in message, which is shown in the error colour at the
 * bottom.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch

/**
 * Sign in with e-mail and password, or create an account: the backend mails a code, and entering
 * it signs the new account in. A refusal shows its reason and stays here.
 */
@Composable
fun SignInScreen(onSignedIn: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Kept as state objects rather than delegated values because the actions receive the state
    // itself: signInAction gets email and password, and signUpAction gets password and codeSentTo.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    // Null selects the credential form; signUpAction is handed this state, and once it holds an
    // address the screen switches to entering the code sent there.
    val codeSentTo = remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    var creating by remember { mutableStateOf(false) }
    var busy by remember { mutableStateOf(false) }
    var message by remember { mutableStateOf<String?>(null) }

    // Runs one backend step with the busy flag set; a failure becomes the message.
    fun run(step: suspend () -> Unit) {
        // Set before launching so the button disables on the same recomposition, and message is
        // cleared so an old error does not sit beside a new attempt.
        busy = true
        message = null
        scope.launch {
            // runCatching catches whatever the step throws, so the next line resets busy after
            // success and failure alike.
            runCatching { step() }.onFailure { message = it.friendly() }
            busy = false
        }
    }

    Column(
        // Scrolls, so the form stays reachable above the keyboard.
        Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(stringResource(R.string.app_name), style = MaterialTheme.typography.headlineMedium)
        val sentTo = codeSentTo.value
        if (sentTo == null) {
            OutlinedTextField(
                email.value, { email.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.email)) }, singleLine = true,
            )
            OutlinedTextField(
                password.value, { password.value = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.password)) }, singleLine = true,
                visualTransformation = PasswordVisualTransformation(),
                supportingText = if (creating) ({ Text(stringResource(R.string.sign_in_password_hint)) }) else null,
            )
            Button(
                onClick = {
                    run {
                        // Sign-up sends a trimmed address, while sign-in hands over the email
                        // state as typed.
                        if (creating) signUpAction(email.value.trim(), password, codeSentTo)
                        else signInAction(email, password, onSignedIn)
                    }
                },
                enabled = !busy,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(
                    stringResource(
                        when {
                            // Busy takes precedence over mode: creating and busy shows the
                            // creating label, busy alone shows the signing-in label, and creating
                            // alone shows the create-account label.
                            busy && creating -> R.string.sign_in_creating
                            busy -> R.string.sign_in_signing_in
                            creating -> R.string.sign_in_create_account
                            else -> R.string.sign_in
                        },
                    ),
                )
            }
            // Switching between sign-in and sign-up keeps the typed e-mail and password but drops
            // any shown message.
            TextButton(onClick = { creating = !creating; message = null }) {
                Text(stringResource(if (creating) R.string.sign_in_have_account else R.string.sign_in_new_here))
            }
        } else {
            Text(stringResource(R.string.sign_in_code_sent_to, sentTo))
            OutlinedTextField(
                code, { code = it }, Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.code)) }, singleLine = true,
            )
            // onSignedIn runs only if verify returns without throwing; otherwise run turns the
            // failure into the message and the code form stays.
            Button(
                onClick = { run { Backend.verify(sentTo, code.trim()); onSignedIn() } },
                enabled = !busy && code.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
            ) { Text(stringResource(if (busy) R.string.sign_in_checking else R.string.sign_in_verify)) }
            // After a successful resend, the confirmation is read through tr, outside composition,
            // and shown in the message slot.
            TextButton(onClick = { run { Backend.resendCode(sentTo); message = tr(R.string.sign_in_code_resent) } }) {
                Text(stringResource(R.string.sign_in_resend_code))
            }
        }
        message?.let { Text(it, color = MaterialTheme.colorScheme.error) }
    }
}
