/*
 * Builds AuthRepository instances for Dagger from two providers, one for the SupabaseClient and
 * one for the SharedPreferences. get() pulls a value from each provider on every call and passes
 * both to newInstance, which calls the constructor.
 */
package com.JALDATO.showsourcing.data.repository;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Provider;

public final class AuthRepository_Factory implements Factory<AuthRepository> {
  private final Provider<SupabaseClient> supabaseClientProvider;

  private final Provider<SharedPreferences> securePrefsProvider;

  public AuthRepository_Factory(Provider<SupabaseClient> supabaseClientProvider,
      Provider<SharedPreferences> securePrefsProvider) {
    this.supabaseClientProvider = supabaseClientProvider;
    this.securePrefsProvider = securePrefsProvider;
  }

  @Override
  public AuthRepository get() {
    // Both providers are asked again on each call, so whether repositories share one client or one
    // preferences object depends on how those providers are scoped.
    return newInstance(supabaseClientProvider.get(), securePrefsProvider.get());
  }

  public static AuthRepository_Factory create(
      Provider<SupabaseClient> supabaseClientProvider,
      Provider<SharedPreferences> securePrefsProvider) {
    return new AuthRepository_Factory(supabaseClientProvider, securePrefsProvider);
  }

  /**
   * Takes ready-made values rather than providers, so a repository can be built directly without
   * going through get().
   */
  public static AuthRepository newInstance(SupabaseClient supabaseClient,
      SharedPreferences securePrefs) {
    return new AuthRepository(supabaseClient, securePrefs);
  }
}
