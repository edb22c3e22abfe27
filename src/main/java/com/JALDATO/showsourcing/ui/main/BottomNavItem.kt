/*
 * Defines the fixed set of bottom navigation destinations as a sealed class with four singleton
 * objects. Each object pairs a route string and a display title with a filled icon for the
 * selected state and an outlined one otherwise. Because the class is sealed, a when over
 * BottomNavItem can be exhaustive without an else branch.
 */
package com.JALDATO.showsourcing.ui.main

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Business
import androidx.compose.material.icons.outlined.GridView
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Sealed class representing bottom navigation destinations
 */
sealed class BottomNavItem(
    val route: String,
    val title: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * Each of the four route strings is distinct, so a route identifies exactly one object.
     */
    data object Catalog : BottomNavItem(
        route = "catalog",
        title = "Catalog",
        selectedIcon = Icons.Filled.GridView,
        unselectedIcon = Icons.Outlined.GridView
    )

    data object Vendors : BottomNavItem(
        route = "vendors",
        title = "Vendors",
        selectedIcon = Icons.Filled.Business,
        unselectedIcon = Icons.Outlined.Business
    )

    data object Create : BottomNavItem(
        route = "create",
        title = "Create",
        selectedIcon = Icons.Filled.AddCircle,
        unselectedIcon = Icons.Outlined.AddCircle
    )

    data object Settings : BottomNavItem(
        route = "settings",
        title = "Settings",
        selectedIcon = Icons.Filled.Settings,
        unselectedIcon = Icons.Outlined.Settings
    )
}
