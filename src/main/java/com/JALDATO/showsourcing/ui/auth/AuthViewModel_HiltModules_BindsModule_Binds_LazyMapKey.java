/*
 * Holds the AuthViewModel class name used as the lazy map key for the Binds entry.
 */
package com.JALDATO.showsourcing.ui.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.JALDATO.showsourcing.ui.auth.AuthViewModel";

  @SuppressWarnings("unused")
  static AuthViewModel keepFieldType = null;
}
