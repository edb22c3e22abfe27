package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.JALDATO.showsourcing.R
import kotlinx.coroutines.launch

@Composable
fun AlertsScreen(alerts: List<Alert>, onOpenProduct: (String) -> Unit, onChanged: () -> Unit) {
    // Work launched here is cancelled if this screen leaves the composition, including a mark-all
    // loop partway through.
    val scope = rememberCoroutineScope()
    if (alerts.isEmpty()) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text(stringResource(R.string.no_alerts))
        }
        return
    }
    Column(Modifier.fillMaxSize()) {
        // The button works on this snapshot of unread alerts, taken at composition.
        val unread = alerts.filter { !it.isRead }
        if (unread.isNotEmpty()) {
            TextButton(
                onClick = {
                    scope.launch {
                        // Alerts are updated one at a time, and runCatching swallows each failure
                        // so one failed request doesn't stop the rest. onChanged runs once, after
                        // all attempts, whether or not any succeeded.
                        unread.forEach { a ->
                            runCatching {
                                ShareLabApi.service.updateAlert(
                                    a.id, UpdateAlertRequest(null, null, null, null, true)
                                )
                            }
                        }
                        onChanged()
                    }
                },
                modifier = Modifier.padding(horizontal = 8.dp)
            ) { Text(stringResource(R.string.mark_all_read, unread.size)) }
        }
        LazyColumn {
            // Keys must be unique, because LazyColumn throws on duplicate keys, so alert ids can't
            // repeat within the list.
            items(alerts, key = { it.id }) { a ->
                ListItem(
                    headlineContent = { Text(a.source ?: a.name ?: stringResource(R.string.alert)) },
                    supportingContent = { Text(a.message) },
                    trailingContent = {
                        IconButton(onClick = {
                            scope.launch {
                                // A failed delete is ignored, but onChanged still runs so the
                                // caller can reload the list.
                                runCatching { ShareLabApi.service.deleteAlert(a.id) }
                                onChanged()
                            }
                        }) { Icon(Icons.Default.Delete, contentDescription = stringResource(R.string.cd_delete)) }
                    },
                    colors = if (a.isRead) ListItemDefaults.colors()
                    else ListItemDefaults.colors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                )
                HorizontalDivider()
            }
        }
    }
}
