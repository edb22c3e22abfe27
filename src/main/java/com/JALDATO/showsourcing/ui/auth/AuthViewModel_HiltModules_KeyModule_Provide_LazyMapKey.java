/*
 * Holds the AuthViewModel class name used as the lazy map key for the key-set entry.
 */
package com.JALDATO.showsourcing.ui.auth;

public final class AuthViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  @SuppressWarnings("unused")
  public static String lazyClassKeyName = "com.JALDATO.showsourcing.ui.auth.AuthViewModel";

  @SuppressWarnings("unused")
  static AuthViewModel keepFieldType = null;
}
