package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.Business
import androidx.compose.material.icons.filled.GridView
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch

/**
 * The signed-in app: the five tabs over products, vendors and team data. Every load first sends
 * the outbox, then keeps a snapshot for starting offline; without a connection the snapshot shows.
 */
@Composable
fun MainTabs(onSignOut: () -> Unit) {
    val scope = rememberCoroutineScope()
    var tab by remember { mutableStateOf(Tab.Products) }
    var products by remember { mutableStateOf<List<ProductRow>?>(null) }
    var vendors by remember { mutableStateOf<List<VendorRow>?>(null) }
    var team by remember { mutableStateOf<TeamBundle?>(null) }
    var openProduct by remember { mutableStateOf<String?>(null) }
    // The reason the saved snapshot shows instead of the backend's lists (null = online).
    var offline by remember { mutableStateOf<String?>(null) }
    // Products in the outbox show as waiting until they are sent.
    val changes by Offline.changes.collectAsState()
    val waiting = remember(changes) { Offline.pending().map { it.row() } }

    fun reload() {
        scope.launch {
            runCatching { Offline.flush() }
            runCatching {
                val p = Backend.products()
                val v = Backend.vendors()
                val t = TeamBundle.load()
                products = p
                vendors = v
                team = t
                offline = null
                Offline.save(Offline.Snapshot(Backend.userId.orEmpty(), p, v, t))
            }.onFailure { e ->
                offline = e.friendly()
                Offline.load()?.let { s ->
                    products = s.products
                    vendors = s.vendors
                    team = s.team
                }
            }
        }
    }
    LaunchedEffect(Unit) { reload() }
    val chips = remember(products, vendors, team) { Chips.from(products.orEmpty(), vendors.orEmpty(), team) }

    Scaffold(
        bottomBar = {
            NavigationBar {
                Tab.entries.forEach { t ->
                    NavigationBarItem(
                        selected = tab == t,
                        onClick = { tab = t },
                        icon = { Icon(t.icon(), contentDescription = null) },
                        label = { Label(stringResource(t.label)) },
                    )
                }
            }
        },
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            offline?.let {
                Text(
                    stringResource(R.string.offline_showing_saved) + " ($it)",
                    color = MaterialTheme.colorScheme.error,
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                )
            }
            Box(Modifier.weight(1f).fillMaxSize()) {
                when (tab) {
                    Tab.Create -> CreateScreen(chips, onSaved = { reload() })
                    Tab.Products -> MainTabsProductsScreen(
                        products, waiting, openProduct, chips, { openProduct = it }, { reload() },
                    )
                    Tab.Vendors -> MainTabsVendorsScreen(
                        vendors, products, false, { openProduct = it }, { tab = it }, { reload() },
                    )
                    Tab.Alerts -> MainTabsAlertsScreen(team, { openProduct = it }, { tab = it }, { reload() })
                    Tab.Settings -> SettingsScreen(chips.defaults, onSaved = { reload() }, onSignOut = onSignOut)
                }
            }
        }
    }
}

private fun Tab.icon() = when (this) {
    Tab.Create -> Icons.Filled.AddCircle
    Tab.Products -> Icons.Filled.GridView
    Tab.Vendors -> Icons.Filled.Business
    Tab.Alerts -> Icons.Filled.Notifications
    Tab.Settings -> Icons.Filled.Settings
}
