package com.JALDATO.showsourcing.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.Module;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.qualifiers.ApplicationContext;
import dagger.hilt.components.SingletonComponent;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Singleton;

/** The app-wide bindings: the one backend client and securePrefs, where its session is kept. */
@Module
@InstallIn(SingletonComponent.class)
public final class AppModule {
  private AppModule() {
  }

  @Provides
  @Singleton
  static SharedPreferences provideSecurePrefs(@ApplicationContext Context context) {
    return context.getSharedPreferences("secure_prefs", Context.MODE_PRIVATE);
  }

  @Provides
  @Singleton
  static SupabaseClient provideSupabaseClient(SharedPreferences securePrefs) {
    return SupabaseClientsKt.supabaseClient(securePrefs);
  }
}
