/*
 * Injection entry point for ShowSourcingApp, implemented by the root component SingletonC.
 */
package com.JALDATO.showsourcing;

public interface ShowSourcingApp_GeneratedInjector {
  void injectShowSourcingApp(ShowSourcingApp showSourcingApp);
}
