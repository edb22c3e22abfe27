/*
 * Exposes the repository's signed-in state and a sign-out action for the activity.
 */
package com.JALDATO.showsourcing.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.JALDATO.showsourcing.data.repository.AuthRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/** Signed in or not, and signing out, for MainActivity. */
@HiltViewModel
class AuthViewModel @Inject constructor(private val repository: AuthRepository) : ViewModel() {
    /**
     * Starts collecting at once and holds null until the first value arrives, so callers can tell
     * "not known yet" from "signed out".
     */
    val signedIn: StateFlow<Boolean?> = repository.signedIn.stateIn(viewModelScope, SharingStarted.Eagerly, null)

    fun signOut() {
        viewModelScope.launch { repository.signOut() }
    }
}
