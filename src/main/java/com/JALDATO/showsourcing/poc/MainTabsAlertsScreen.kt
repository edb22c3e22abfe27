/*
 * Feeds the team's alerts to the alerts screen, turning a tapped alert into an open product and
 * forwarding pull-to-refresh.
 */
package com.JALDATO.showsourcing.poc

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

@Composable
internal fun BoxScope.MainTabsAlertsScreen(
    team: TeamBundle?,
    setOpenProduct: (String?) -> Unit,
    setTab: (Tab) -> Unit,
    // Reloads products, vendors and team data for pull-to-refresh.
    reload: () -> Unit,
) {
    // A null team shows an empty list.
    AlertsScreen(
        team?.alerts ?: emptyList(),
        { id: String ->
            setOpenProduct(id)
            setTab(Tab.Products)
        },
        { reload() },
    )
}
