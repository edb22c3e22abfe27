/*
 * Holds composable lambdas as object fields, so they are created once and callers reuse the same
 * instances. Three of them match the navigation destination content signature: they ignore the
 * NavBackStackEntry they receive and call a placeholder screen. The fourth is row content for a
 * sign-out control. Each private field is exposed through an internal @Composable getter.
 */
@file:Suppress("unused")

package com.JALDATO.showsourcing.ui.main

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Logout
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavBackStackEntry

object ComposableSingletons {
  /**
   * The back stack entry is never read, so route arguments do not reach the Catalog placeholder.
   */
  private val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =     @Composable { it ->
            // Catalog — placeholder
            CatalogPlaceholder()
        }
    internal val lambda_1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable
    get() = lambda1

  private val lambda2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =     @Composable { it ->
            // Vendors — placeholder
            VendorsPlaceholder()
        }
    internal val lambda_2: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable
    get() = lambda2

  private val lambda3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit =     @Composable { it ->
            // Create — placeholder
            CreatePlaceholder()
        }
    internal val lambda_3: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit
    @Composable
    get() = lambda3

  /**
   * The icon gets a null content description, so screen readers announce only the Sign Out text,
   * and the 8 dp spacer separates the icon from the label.
   */
  private val lambda4: @Composable RowScope.() -> Unit =     @Composable {
                Icon(Icons.Default.Logout, null)
                Spacer(Modifier.width(8.dp))
                Text("Sign Out")
            }
    internal val lambda_4: @Composable RowScope.() -> Unit
    @Composable
    get() = lambda4

}
