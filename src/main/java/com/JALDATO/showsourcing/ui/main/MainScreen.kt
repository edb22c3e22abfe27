package com.JALDATO.showsourcing.ui.main

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// The earlier shell's tabs; the app shows poc.MainTabs. Each shows its tab's title.

@Composable
fun CatalogPlaceholder() = Text(BottomNavItem.Catalog.title)

@Composable
fun VendorsPlaceholder() = Text(BottomNavItem.Vendors.title)

@Composable
fun CreatePlaceholder() = Text(BottomNavItem.Create.title)
