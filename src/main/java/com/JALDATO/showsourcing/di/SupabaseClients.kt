package com.JALDATO.showsourcing.di

import android.content.SharedPreferences
import io.github.jan.supabase.SupabaseClient
import io.github.jan.supabase.auth.Auth
import io.github.jan.supabase.auth.SessionManager
import io.github.jan.supabase.auth.user.UserSession
import io.github.jan.supabase.createSupabaseClient
import io.github.jan.supabase.postgrest.Postgrest
import io.github.jan.supabase.storage.Storage
import kotlinx.serialization.json.Json

/**
 * The app's backend client, for AppModule. Its address and public key are settings, not code:
 * `-Dsupabase.url=` / `-Dsupabase.key=` or the SUPABASE_URL / SUPABASE_KEY environment.
 */
private fun setting(name: String): String =
    System.getProperty("supabase.$name") ?: System.getenv("SUPABASE_${name.uppercase()}")
        ?: error("The backend's $name is not set (supabase.$name)")

fun supabaseClient(securePrefs: SharedPreferences): SupabaseClient =
    createSupabaseClient(setting("url"), setting("key")) {
        install(Auth) { sessionManager = PrefsSessionManager(securePrefs) }
        install(Postgrest)
        install(Storage)
    }

/** Keeps the signed-in session in securePrefs. */
private class PrefsSessionManager(private val prefs: SharedPreferences) : SessionManager {
    override suspend fun saveSession(session: UserSession) {
        prefs.edit().putString(KEY, Json.encodeToString(UserSession.serializer(), session)).apply()
    }

    override suspend fun loadSession(): UserSession? =
        prefs.getString(KEY, null)?.let { runCatching { json.decodeFromString(UserSession.serializer(), it) }.getOrNull() }

    override suspend fun deleteSession() {
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "session"
        val json = Json { ignoreUnknownKeys = true }
    }
}
