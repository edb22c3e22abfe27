package com.JALDATO.showsourcing;

import android.app.Application;

import com.JALDATO.showsourcing.poc.Backend;
import com.JALDATO.showsourcing.poc.Offline;
import com.JALDATO.showsourcing.poc.StringsKt;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

import io.github.jan.supabase.SupabaseClient;

import javax.inject.Inject;

/**
 * The application: it holds the Dagger component built from ShowSourcingApp_HiltComponents (as
 * Hilt's generated base class would) and hands the one SupabaseClient to Backend.
 */
public class ShowSourcingApp extends Application implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> DaggerShowSourcingApp_HiltComponents_SingletonC.builder()
          .applicationContextModule(new ApplicationContextModule(this))
          .build());

  @Inject
  SupabaseClient supabaseClient;

  @Override
  public ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    ((ShowSourcingApp_GeneratedInjector) generatedComponent()).injectShowSourcingApp(this);
    super.onCreate();
    StringsKt.setStrings(this);
    Backend.INSTANCE.setClient(supabaseClient);
    Offline.INSTANCE.init(this);
  }
}
