package com.JALDATO.showsourcing.data.repository

import android.content.SharedPreferences
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.auth
import io.github.jan.supabase.auth.status.SessionStatus
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The session of the app's one backend client; securePrefs is where the session is kept. */
class AuthRepository @Inject constructor(
    private val supabaseClient: SupabaseClient,
    private val securePrefs: SharedPreferences,
) {
    /** Null while the stored session is still loading. */
    val signedIn: Flow<Boolean?> = supabaseClient.auth.sessionStatus.map {
        when (it) {
            is SessionStatus.Authenticated -> true
            is SessionStatus.Initializing -> null
            else -> false
        }
    }

    /** Signs out at the backend when it can be reached, and on this phone in any case. */
    suspend fun signOut() {
        runCatching { supabaseClient.auth.signOut() }
        supabaseClient.auth.clearSession()
        securePrefs.edit().clear().apply()
    }
}
